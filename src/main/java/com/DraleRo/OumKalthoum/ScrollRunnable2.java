/*
 * Scrolls the given ScrollView to Audio95487's stored trackInfoScrollY; x is always 0, so only the
 * vertical position is restored.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    final Audio95487 audio;

    final ScrollView view;

    ScrollRunnable2(Audio95487 audio95487, ScrollView scrollview)
    {

        super();


        this.audio = audio95487;
        this.view = scrollview;

    }

    @Override
    public final void run() {

        this.view.scrollTo(0, this.audio.trackInfoScrollY);

    }

}
