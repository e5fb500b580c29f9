/*
 * Each run shows or hides the current-time view according to serviceFlag and then flips the flag,
 * so repeated runs blink it; a null view is left alone.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable24 implements Runnable {
    final Audio95416 audio;

    BlinkRunnable24(Audio95416 audio) {
        this.audio = audio;

    }

    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.serviceFlag) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.serviceFlag = !audio.serviceFlag;
        }
    }
}
