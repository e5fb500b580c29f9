package com.DraleRo.OumKalthoum;

import android.view.View;

/**
 * Each run shows or hides the time label from the old playRequested value, then flips it, so
 * repeated runs make the label blink.
 */
final class BlinkRunnable18 implements Runnable {
    final Audio94048 player;

    BlinkRunnable18(Audio94048 player2) {
        this.player = player2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.player.timeCurrentView != null) {
            if (this.player.playRequested) {
                this.player.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.player.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            boolean wasBusy = this.player.playRequested;
            this.player.playRequested = !wasBusy;
        }
    }
}
