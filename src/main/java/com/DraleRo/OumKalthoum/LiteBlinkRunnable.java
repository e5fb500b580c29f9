/*
 * Flips the activity's elapsed-time label between visible and invisible each time it runs, using
 * activity.pendingRestart as the blink phase; it never reposts itself.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class LiteBlinkRunnable implements Runnable {
    final Audio94057 activity;

    LiteBlinkRunnable(final Audio94057 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            // A true phase shows the label and a false one hides it, so consecutive runs
            // alternate.
            if (activity.pendingRestart) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // Toggle marker
            activity.pendingRestart = (activity.pendingRestart ? false : true);
        }
    }
}
