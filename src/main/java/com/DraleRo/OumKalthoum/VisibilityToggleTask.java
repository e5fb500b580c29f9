/*
 * Each run flips the current-time view between visible and invisible, so running it repeatedly
 * makes the time blink. If there is no view, the flag is not flipped either.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class VisibilityToggleTask implements Runnable {
    final Audio95497 audio;

    VisibilityToggleTask(Audio95497 audio95497) {
        this.audio = audio95497;
    }

    @Override
    public final void run() {
        if (this.audio.currentTimeView != null) {
            if (this.audio.blinkState) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkState = !this.audio.blinkState;
        }
    }
}
