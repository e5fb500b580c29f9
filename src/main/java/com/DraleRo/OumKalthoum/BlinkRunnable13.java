/*
 * Each run flips the current-time view between visible and invisible, so repeated runs make it
 * blink; stubInflated holds the phase.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable13 implements Runnable {
    final Audio95503 activity;

    BlinkRunnable13(Audio95503 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // While the view is absent nothing happens and the phase is kept.
        if (this.activity.timeCurrentView != null) {
            if (this.activity.stubInflated) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.activity.stubInflated = !this.activity.stubInflated;
        }
    }
}
