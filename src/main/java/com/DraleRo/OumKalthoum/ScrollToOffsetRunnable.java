/*
 * Scrolls the given ScrollView to audio.scrollOffset on the vertical axis, read when run rather
 * than when posted.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
    final Audio95492 audio;
    final ScrollView view;

    ScrollToOffsetRunnable(Audio95492 act, ScrollView scroller) {
        this.audio = act;
        this.view = scroller;
    }

    @Override
    public void run() {
        // x stays 0, so only vertical position is restored.
        this.view.scrollTo(0, this.audio.scrollOffset);
    }
}
