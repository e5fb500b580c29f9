/*
 * Each run flips the current-time view once: it shows the view if pendingStop is true and hides it
 * otherwise, then inverts pendingStop. It never reposts itself, so it blinks only if something
 * runs it again and again; with no view the flag is left alone.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable23 implements Runnable {
    final Audio95499 owner;

    BlinkRunnable23(Audio95499 audio) {
        this.owner = audio;
    }

    public final void run() {
        if (this.owner.currentTimeView != null) {
            if (this.owner.pendingStop) {
                this.owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.owner.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.owner.pendingStop = !this.owner.pendingStop;
        }
    }
}
