/*
 * Scrolls the given ScrollView to the owner's trackInfoScrollY with x fixed at 0. The value is
 * read when this runs, not when it is built, so a later change still applies.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable7 implements Runnable {
    final Audio95498 owner;
    final ScrollView scrollView;

    ScrollToPositionRunnable7(Audio95498 audio, ScrollView scrollView) {
        this.owner = audio;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.owner.trackInfoScrollY);
    }
}
