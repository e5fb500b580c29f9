/*
 * Each run shows or hides the current-time view according to blinkVisible and then flips the flag,
 * so repeated runs make it blink; a null view is left alone.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable21 implements Runnable {
    final Audio95415 audio;

    BlinkRunnable21(Audio95415 audio) {
        this.audio = audio;

    }

    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.blinkVisible) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
