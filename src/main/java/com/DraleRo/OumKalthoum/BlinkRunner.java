/*
 * Each run flips the activity's current-time view between visible and invisible, using the
 * activity's cacheBindRequested flag to track the blink phase.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunner implements Runnable {
    final Audio95472 activity;

    BlinkRunner(Audio95472 audio95472) {
        this.activity = audio95472;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.cacheBindRequested) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after the change, so a true flag shows the view on one run and
            // the next run hides it; a null view leaves the flag unchanged.
            this.activity.cacheBindRequested = !this.activity.cacheBindRequested;
        }
    }
}
