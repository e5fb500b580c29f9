/*
 * Runnable that scrolls the track info view to the vertical offset stored in trackInfoScrollY,
 * with the horizontal offset fixed at 0.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class Audio95420ScrollToTask implements Runnable {
    final Audio95420 audio;
    final ScrollView scrollView;

    Audio95420ScrollToTask(Audio95420 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
