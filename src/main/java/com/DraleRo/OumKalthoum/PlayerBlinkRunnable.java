/*
 * Flips the activity's current-time label between visible and invisible on every run, with
 * activity.cacheBindRequested as the blink phase; it never reposts itself.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class PlayerBlinkRunnable implements Runnable {
    final Audio94056 activity;

    PlayerBlinkRunnable(final Audio94056 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // A true phase shows the label and a false one hides it, so successive runs alternate.
            if (activity.cacheBindRequested) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Toggle marker
            activity.cacheBindRequested = (activity.cacheBindRequested ? false : true);
        }
    }
}
