/*
 * Clears Audio94040's showingTrackInfo flag when the track-info dialog is cancelled.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio94040 audioPlayer;

    DismissCancelListener(Audio94040 audio) {
        audioPlayer = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audioPlayer.showingTrackInfo = false;
    }
}
