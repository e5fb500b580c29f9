/*
 * Toggles the visibility of the player's current-time view on each run, using the player's hidden
 * flag as the blink phase, so running it repeatedly makes the time blink.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnableB2 implements Runnable {
    final Audio94041 audioPlayer;

    BlinkRunnableB2(Audio94041 audio) {
        audioPlayer = audio;
    }

    @Override
    public void run() {
        if (audioPlayer.currentTimeView != null) {
            if (audioPlayer.hidden) {
                audioPlayer.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audioPlayer.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipping the flag after the change makes the next run take the other branch; while
            // the view is null, nothing changes.
            audioPlayer.hidden = !audioPlayer.hidden;
        }
    }
}
