/*
 * Toggles the current-time label between visible and invisible on each run, using the activity's
 * recreating flag as the phase; with no label it does nothing and the flag stays put.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable14 implements Runnable {
    final Audio94037 activity;

    BlinkRunnable14(Audio94037 audio94037) {
        activity = audio94037;
    }

    @Override
    public final void run() {
        if (activity.currentTimeText != null) {
            if (activity.recreating) {
                activity.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeText.setVisibility(View.INVISIBLE);
            }
            activity.recreating = !activity.recreating;
        }
    }

}
