package com.DraleRo.OumKalthoum;

import android.widget.Toast;

/**
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be loaded.
 */
final class TrackInfoErrorRunnable5 implements Runnable {
    final Audio95492 audio;

    TrackInfoErrorRunnable5(Audio95492 act) {
        this.audio = act;
    }

    @Override
    public void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
