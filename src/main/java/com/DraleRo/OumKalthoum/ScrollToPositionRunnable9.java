package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position of the track info ScrollView.
 */
final class ScrollToPositionRunnable9 implements Runnable {

    final Audio94035 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable9(Audio94035 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The horizontal offset always resets to 0; only trackInfoScrollY is restored.
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
