/*
 * Scrolls the given view vertically to audio.trackInfoScrollY. The offset is read when the task
 * runs, not when it is built, so a posted task applies the latest stored value.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt implements Runnable {
    final Audio95497 audio;
    final ScrollView scrollView;

    ScrollToPositionTaskAlt(Audio95497 audio95497, ScrollView scrollView) {
        this.audio = audio95497;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
