/*
 * Runnable that blinks the activity's current-time label by toggling its visibility once per run;
 * the caller decides how often it is posted. It does nothing while currentTimeView is null, and a
 * true loadingFlag means the next run makes the label visible.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class Audio95482$ProgressTickerListener implements Runnable {
    final Audio95482 activity;

    Audio95482$ProgressTickerListener(Audio95482 activity) {
        this.activity = activity;
    }

    /**
     * Each run flips loadingFlag and the label's visibility, so repeated posts make the current
     * time blink.
     */
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.loadingFlag) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.loadingFlag = !activity.loadingFlag;
        }
    }
}
