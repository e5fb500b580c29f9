/*
 * Scrolls the given ScrollView to x 0 and the saved vertical offset trackInfoScrollY; as a
 * Runnable, it can be posted to run later.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable6 implements Runnable {
    final Audio95494 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable6(Audio95494 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
