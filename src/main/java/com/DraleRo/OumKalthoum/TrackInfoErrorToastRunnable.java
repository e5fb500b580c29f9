package com.DraleRo.OumKalthoum;

import android.widget.Toast;

/**
 * On the UI thread, removes dialog 3 and shows a long toast that the track info could not be
 * fetched.
 */
final class TrackInfoErrorToastRunnable implements Runnable {
    final Audio95493 audio;

    TrackInfoErrorToastRunnable(Audio95493 paramAudio95493) {
        this.audio = paramAudio95493;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
