/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY. The offset is read when
 * the runnable runs, not when it is created.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class PlaylistScrollRunner implements Runnable {
    final Audio95472 activity;
    final ScrollView scrollView;

    PlaylistScrollRunner(Audio95472 audio95472, ScrollView scrollView) {
        this.activity = audio95472;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
