/*
 * Removes dialog 3 from the owning activity and shows a long toast saying track info could not be
 * retrieved; since it touches the UI, it belongs on the main thread.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class Audio95489ShowInfoErrorRunnable
implements Runnable {
    final Audio95489 activity;

    Audio95489ShowInfoErrorRunnable(Audio95489 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
