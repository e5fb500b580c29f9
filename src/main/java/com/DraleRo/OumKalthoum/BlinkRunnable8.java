/*
 * Toggles audio.blinkView between visible and invisible, one step per run, by reading and flipping
 * audio.blinkVisible; it does not repost itself, so blinking continues only while something posts
 * it again.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable8 implements Runnable {
    final Audio95493 audio;

    BlinkRunnable8(Audio95493 paramAudio95493) {
        this.audio = paramAudio95493;
    }

    @Override
    public final void run() {
        // With no view, the flag is left alone, so the blink phase freezes until a view exists.
        if (this.audio.blinkView != null) {
            if (this.audio.blinkVisible) {
                this.audio.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.audio.blinkView.setVisibility(View.INVISIBLE);
            }
            // The flag flips after it is applied, so a true value shows the view now and hides it
            // next run.
            this.audio.blinkVisible = (!this.audio.blinkVisible);
        }
    }
}
