/*
 * One blink step for the current-time label: visible when tracksLoaded is true, INVISIBLE (keeping
 * its layout space) when false, then the flag flips so successive runs alternate. A null
 * timeCurrent leaves both the view and the flag unchanged.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class VisibilityToggleRunnable implements Runnable {
    final Audio95494 audio;

    VisibilityToggleRunnable(Audio95494 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.timeCurrent != null) {
            if (this.audio.tracksLoaded) {
                this.audio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            this.audio.tracksLoaded = !this.audio.tracksLoaded;
        }
    }
}
