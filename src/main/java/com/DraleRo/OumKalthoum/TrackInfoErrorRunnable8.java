/*
 * Closes dialog 3 on Audio95501, then shows a long toast telling the user that track information
 * could not be obtained.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable8 implements Runnable {
    final Audio95501 audio;

    TrackInfoErrorRunnable8(Audio95501 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);

        // If we did not get track data
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
