/*
 * Runnable for a failed track info request: it removes dialog 3, then shows the
 * unable_to_get_track_info message in a long toast.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class Audio95482$ResetProgressRunnable implements Runnable {
    final Audio95482 activity;

    Audio95482$ResetProgressRunnable(Audio95482 activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
