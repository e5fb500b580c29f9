/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable15 implements Runnable {
    final Audio95415 audio;

    TrackInfoErrorRunnable15(Audio95415 audio) {
        this.audio = audio;

    }

    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
