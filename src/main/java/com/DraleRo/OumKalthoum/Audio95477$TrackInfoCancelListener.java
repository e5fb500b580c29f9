/*
 * Hooks the cancel event of Audio95477's track info dialog so the activity stops treating that
 * dialog as open; no other state is touched.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog clears showingTrackInfo.
 */
final class Audio95477$TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Audio95477 audio;

    Audio95477$TrackInfoCancelListener(Audio95477 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
