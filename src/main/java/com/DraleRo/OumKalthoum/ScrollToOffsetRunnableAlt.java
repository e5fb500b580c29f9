/*
 * Restores vertical scroll: moves the ScrollView to audio.scrollOffset, using the offset current
 * when it runs.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToOffsetRunnableAlt implements Runnable {
    final Audio95493 audio;
    final ScrollView view;

    ScrollToOffsetRunnableAlt(Audio95493 paramAudio95493, ScrollView paramScrollView) {
        this.audio = paramAudio95493;
        this.view = paramScrollView;
    }

    @Override
    public final void run() {
        // Horizontal position is forced to 0.
        this.view.scrollTo(0, this.audio.scrollOffset);
    }
}
