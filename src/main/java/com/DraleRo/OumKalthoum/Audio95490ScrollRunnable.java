/*
 * Scrolls the given ScrollView to the activity's stored infoScrollY, which is read when run
 * executes and not when the runnable is built.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class Audio95490ScrollRunnable
implements Runnable {
    final Audio95490 activity;
    final ScrollView view;

    Audio95490ScrollRunnable(Audio95490 activity, ScrollView scrollView) {
        this.activity = activity;
        this.view = scrollView;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.activity.infoScrollY);
    }
}
