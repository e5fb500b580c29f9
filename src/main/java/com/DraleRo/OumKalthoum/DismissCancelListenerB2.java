/*
 * Clears Audio94041's showingTrackInfo flag when the track-info dialog is cancelled.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DismissCancelListenerB2 implements DialogInterface.OnCancelListener {
    final Audio94041 audioPlayer;

    DismissCancelListenerB2(Audio94041 audio) {
        audioPlayer = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audioPlayer.showingTrackInfo = false;
    }
}
