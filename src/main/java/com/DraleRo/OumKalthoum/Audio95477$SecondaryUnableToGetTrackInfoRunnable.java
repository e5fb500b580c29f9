/*
 * A posted task that ends a track info lookup in failure. It removes the progress dialog and
 * informs the user, leaving every track info field as it was.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast in place of track info.
 */
final class Audio95477$SecondaryUnableToGetTrackInfoRunnable implements Runnable {

    final Audio95477 audio;

    Audio95477$SecondaryUnableToGetTrackInfoRunnable(Audio95477 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG).show();
    }
}
