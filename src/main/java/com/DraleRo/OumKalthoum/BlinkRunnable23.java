package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable23 implements Runnable {
    final Audio95499 owner;

    BlinkRunnable23(Audio95499 audio) {
        this.owner = audio;
    }

    /**
     * Each run shows or hides the label and flips blinkVisible, so repeated posts make it blink.
     */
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
