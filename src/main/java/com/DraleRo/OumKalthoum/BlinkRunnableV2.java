/*
 * Each run flips the activity's current-time view between visible and invisible, so running it
 * repeatedly makes the time text blink; nothing happens while the view is null.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnableV2 implements Runnable {
    final Audio95486 activity;
    
    BlinkRunnableV2(final Audio95486 audio) {
        this.activity = audio;
    }

    @Override
    public final void run() {
        if (this.activity.timeCurrentView != null) {
            if (this.activity.loading) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after it is applied, so the next run shows the opposite state.
            this.activity.loading = !this.activity.loading;
        }
    }
}
