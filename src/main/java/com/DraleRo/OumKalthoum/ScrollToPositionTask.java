/*
 * Scrolls the given view vertically to audio.trackInfoScrollY. The offset is read when the task
 * runs, not when it is built, so a posted task applies the latest stored value.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final Audio95496 audio;
    final ScrollView scrollView;

    ScrollToPositionTask(Audio95496 audio95496, ScrollView scrollView) {
        this.audio = audio95496;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
