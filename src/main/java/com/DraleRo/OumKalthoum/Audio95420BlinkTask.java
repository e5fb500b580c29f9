/*
 * Runnable that toggles the current time view on each run, using pendingRefresh as the phase: true
 * shows the view, false hides it, and then the flag flips. Nothing happens while the view is null.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class Audio95420BlinkTask implements Runnable {
    final Audio95420 audio;

    Audio95420BlinkTask(Audio95420 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.audio.currentTimeView != null) {
            if (this.audio.pendingRefresh) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audio.pendingRefresh = !this.audio.pendingRefresh;
        }
    }
}
