/*
 * One step of a blink for Audio95477's elapsed-time view, driven by stateFlag. When the flag is
 * true the view is shown and when false it is hidden, and the flag is then inverted, so successive
 * runs alternate.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible. It never reposts itself and
 * does nothing while the view is null.
 */
final class Audio95477$TimerCallback implements Runnable {

    final Audio95477 audio;

    Audio95477$TimerCallback(Audio95477 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (audio.timeCurrentView != null) {
            final int visibility = audio.stateFlag ? View.VISIBLE : View.INVISIBLE;
            audio.timeCurrentView.setVisibility(visibility);
            audio.stateFlag = !audio.stateFlag;
        }
    }
}
