/*
 * Scrolls the given ScrollView back to x 0 and the vertical offset saved in Audio95501's
 * infoScrollY.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollRunnable5 implements Runnable {
    final Audio95501 audio;
    final ScrollView view;

    ScrollRunnable5(Audio95501 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.audio.infoScrollY);
    }
}
