/*
 * Scrolls the given ScrollView to x 0 and the activity's stored trackInfoScrollY, returning the
 * view to its saved vertical offset.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {

    final Audio95476 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio95476 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
