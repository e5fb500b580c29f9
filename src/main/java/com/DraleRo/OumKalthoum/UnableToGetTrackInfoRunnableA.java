/*
 * Closes dialog 3, then shows a long toast with the unable_to_get_track_info string on the
 * Audio95502 activity.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnableA implements Runnable {
    final Audio95502 activity;

    UnableToGetTrackInfoRunnableA(Audio95502 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
