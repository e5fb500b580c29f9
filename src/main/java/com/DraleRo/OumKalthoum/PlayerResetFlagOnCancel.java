/*
 * Clears Audio94048's showingTrackInfo when the dialog it is attached to is cancelled, undoing the
 * flag the info runnables set before showDialog(2).
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class PlayerResetFlagOnCancel implements DialogInterface.OnCancelListener {
    final Audio94048 player;

    PlayerResetFlagOnCancel(Audio94048 player2) {
        this.player = player2;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}
