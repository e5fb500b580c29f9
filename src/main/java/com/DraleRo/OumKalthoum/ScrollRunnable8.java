/*
 * Scrolls the given view to the saved trackInfoScrollY offset, with the horizontal offset fixed at
 * 0.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollRunnable8 implements Runnable {
    final ScrollView view;
    final Audio95415 audio;

    ScrollRunnable8(Audio95415 audio, ScrollView scrollview) {
        this.audio = audio;
        view = scrollview;
    }

    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
