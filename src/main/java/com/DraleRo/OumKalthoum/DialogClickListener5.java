/*
 * Clears the player's showingTrackInfo flag when the track-info dialog button is clicked.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogClickListener5 implements DialogInterface.OnClickListener {
    final Audio94040 audioPlayer;

    DialogClickListener5(Audio94040 audio) {
        audioPlayer = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audioPlayer.showingTrackInfo = false;
    }
}
