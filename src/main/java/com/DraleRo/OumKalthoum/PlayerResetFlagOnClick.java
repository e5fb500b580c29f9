/*
 * Clears Audio94048's showingTrackInfo on any button click in its dialog, whatever which is,
 * mirroring PlayerResetFlagOnCancel on the cancel path.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class PlayerResetFlagOnClick implements DialogInterface.OnClickListener {
    final Audio94048 player;

    PlayerResetFlagOnClick(Audio94048 player2) {
        this.player = player2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}
