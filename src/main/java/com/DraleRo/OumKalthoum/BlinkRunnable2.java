package com.DraleRo.OumKalthoum;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible. It never reposts itself and
 * does nothing while the view is null.
 */
final class BlinkRunnable2 implements Runnable {

    final Audio95477 audio;

    BlinkRunnable2(Audio95477 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (audio.timeCurrentView != null) {
            final int visibility = audio.blinkOn ? View.VISIBLE : View.INVISIBLE;
            audio.timeCurrentView.setVisibility(visibility);
            audio.blinkOn = !audio.blinkOn;
        }
    }
}
