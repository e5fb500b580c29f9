/*
 * One blink step for the elapsed-time label of an Audio95423 screen. The activity's
 * refreshRequested flag holds the phase between runs, and whoever posts this runnable sets the
 * rhythm.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class Audio95423BlinkTask
implements Runnable {
    final Audio95423 audio;

    Audio95423BlinkTask(Audio95423 a) {
        this.audio = a;
    }

    @Override
    public final void run() {
        // Each run flips timeCurrentView between VISIBLE and INVISIBLE. INVISIBLE keeps its layout
        // space. Nothing happens without the view.
        if (this.audio.timeCurrentView != null) {
            if (this.audio.refreshRequested) {
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Audio95423 audio95423 = this.audio;
            // The flag is toggled only when the view exists, so a missing view freezes the phase
            // until the view is found.
            audio95423.refreshRequested = !audio95423.refreshRequested;
        }
    }
}
