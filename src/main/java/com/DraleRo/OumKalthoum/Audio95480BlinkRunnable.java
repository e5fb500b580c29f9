/*
 * Toggles the activity's current-time label between shown and hidden each time it runs, using the
 * activity's cacheBindingInProgress flag as the blink phase. It does nothing when the label is
 * absent, and it never reposts itself, so whoever posts it sets the blink rate.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class Audio95480BlinkRunnable implements Runnable
{
    /**
     * The activity's label and flag are read and written on every run; the runnable keeps no state
     * of its own.
     */
    final Audio95480 activity;
    
    Audio95480BlinkRunnable(final Audio95480 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        // Each run flips cacheBindingInProgress and toggles the time label between VISIBLE (0) and
        // INVISIBLE (4). INVISIBLE keeps its space, so the layout doesn't shift.
        if (this.activity.currentTimeView != null) {
            if (this.activity.cacheBindingInProgress) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.cacheBindingInProgress = !this.activity.cacheBindingInProgress;
        }
    }
}
