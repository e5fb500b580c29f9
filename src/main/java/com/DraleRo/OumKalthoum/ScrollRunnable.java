/*
 * Scrolls the given ScrollView back to Audio95486's stored trackInfoScrollY, with the horizontal
 * offset fixed at 0.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Audio95486 audio;

    final ScrollView view;

    ScrollRunnable(Audio95486 audio95486, ScrollView scrollview)
    {

        super();


        this.audio = audio95486;
        this.view = scrollview;

    }

    @Override
    public final void run() {

        this.view.scrollTo(0, this.audio.trackInfoScrollY);

    }

}
