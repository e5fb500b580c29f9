/*
 * Runnable for a failed track info lookup: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message, leaving infoTask and pendingItem untouched.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class Audio95419TrackInfoFailedTask implements Runnable {
    final Audio95419 audio;

    Audio95419TrackInfoFailedTask(Audio95419 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
