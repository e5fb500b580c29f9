/*
 * Flips the current time view between visible and invisible on each run, with forceRefresh as the
 * toggle: true shows the view, and the flag is then inverted. It does not reschedule itself.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class Audio95490BlinkRunnable
implements Runnable {
    final Audio95490 activity;

    Audio95490BlinkRunnable(Audio95490 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Before the view exists there is nothing to blink, and the toggle is left as it is.
        if (this.activity.currentTimeView == null) {
            return;
        }
        if (this.activity.forceRefresh) {
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
        }
        this.activity.forceRefresh = !this.activity.forceRefresh;
    }
}
