/*
 * Each run flips the activity's current-time view between visible and invisible, so running it
 * repeatedly makes the time text blink; nothing happens while the view is null.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
    final Audio95485 activity;
    
    BlinkRunnable4(final Audio95485 audio) {
        this.activity = audio;
    }

    @Override
    public final void run() {
        if (this.activity.m_CurrentTimeView != null) {
            if (this.activity.m_Loading) {
                this.activity.m_CurrentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.m_CurrentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after it is applied, so the next run shows the opposite state.
            this.activity.m_Loading = !this.activity.m_Loading;
        }
    }
}
