/*
 * Blinks Audio95501's queued icon: each run shows or hides it by showQueuedIcon, then inverts that
 * flag.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable12 implements Runnable {
    final Audio95501 audio;

    BlinkRunnable12(Audio95501 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Blink "caching queued" icon if running
        if (audio.queuedIcon != null) {
            if (audio.showQueuedIcon) {
                audio.queuedIcon.setVisibility(View.VISIBLE);
            } else {
                audio.queuedIcon.setVisibility(View.INVISIBLE);
            }
            // Flipped after use, so true shows the icon now and the next run hides it.
            audio.showQueuedIcon = ! audio.showQueuedIcon;
        }
    }
}
