/*
 * Clears Audio94047's showingTrackInfo when its dialog is cancelled, reversing the flag the info
 * runnables set before showDialog(2).
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class ResetFlagOnCancel implements DialogInterface.OnCancelListener {
    final Audio94047 player;

    ResetFlagOnCancel(Audio94047 player2) {
        this.player = player2;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}
