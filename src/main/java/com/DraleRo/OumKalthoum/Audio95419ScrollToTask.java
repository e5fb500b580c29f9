/*
 * Runnable that scrolls the track info view to the vertical offset stored in trackInfoScrollY,
 * with the horizontal offset fixed at 0.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class Audio95419ScrollToTask implements Runnable {
    final Audio95419 audio;
    final ScrollView scrollView;

    Audio95419ScrollToTask(Audio95419 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
