/*
 * Scrolls one ScrollView, fixed at construction, to the vertical offset held in the activity's
 * trackInfoScrollY each time it is run.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of the track-info view; x always stays 0.
 */
final class PlayerScrollRunner implements Runnable {
    final Audio95428 activity;
    final ScrollView scrollView;

    PlayerScrollRunner(Audio95428 audio95428, ScrollView scrollView) {
        this.activity = audio95428;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Reads trackInfoScrollY when it runs, not when it was created.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
