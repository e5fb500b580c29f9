/*
 * Scrolls the given ScrollView to x 0 and the activity's m_TrackInfoScrollY, reading the offset
 * when it runs rather than when it was built.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {
    final Audio95485 audio;
    final ScrollView scroller;
    
    ScrollToPositionRunnable5(final Audio95485 audio, final ScrollView scrollView) {
        this.audio = audio;
        this.scroller = scrollView;
    }

    @Override
    public final void run() {
        this.scroller.scrollTo(0, this.audio.m_TrackInfoScrollY);
    }
}
