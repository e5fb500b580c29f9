/*
 * Hooks the positive button of Audio95477's track info dialog. Together with the cancel listener,
 * either way of closing the dialog leaves the flag false.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * The OK button of the track info dialog clears showingTrackInfo.
 */
final class Audio95477$TrackInfoOkListener implements DialogInterface.OnClickListener {

    final Audio95477 audio;

    Audio95477$TrackInfoOkListener(Audio95477 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
