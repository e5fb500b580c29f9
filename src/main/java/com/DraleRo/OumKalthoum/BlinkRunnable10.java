/*
 * Each run flips the current-time view once: it shows the view if blinkVisible is true and hides
 * it otherwise, then inverts the flag. It never reposts itself, so it blinks only if something
 * runs it again and again; with no view the flag is left alone.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable10 implements Runnable {
    final Audio95498 owner;

    BlinkRunnable10(Audio95498 audio) {
        this.owner = audio;
    }

    public final void run() {
        if (this.owner.timeCurrentView != null) {
            if (this.owner.blinkVisible) {
                this.owner.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.owner.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.owner.blinkVisible = !this.owner.blinkVisible;
        }
    }
}
