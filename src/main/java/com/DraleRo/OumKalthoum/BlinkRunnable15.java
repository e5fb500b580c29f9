/*
 * Toggles the visibility of the player's current-time view on each run, using the player's
 * listLoaded flag as the blink phase, so running it repeatedly makes the time blink.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable15 implements Runnable {
    final Audio94040 audioPlayer;

    BlinkRunnable15(Audio94040 audio) {
        audioPlayer = audio;
    }

    @Override
    public void run() {
        if (audioPlayer.timeCurrentView != null) {
            if (audioPlayer.listLoaded) {
                audioPlayer.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audioPlayer.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipping the flag after the change makes the next run take the other branch; while
            // the view is null, neither the view nor the flag changes.
            audioPlayer.listLoaded = !audioPlayer.listLoaded;
        }
    }
}
