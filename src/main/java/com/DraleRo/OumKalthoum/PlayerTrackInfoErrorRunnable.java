/*
 * Removes dialog 3, which the other runnables dismiss as the loading dialog, and shows a long
 * toast saying the track info could not be fetched.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class PlayerTrackInfoErrorRunnable implements Runnable {
    final Audio94056 activity;

    PlayerTrackInfoErrorRunnable(final Audio94056 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
