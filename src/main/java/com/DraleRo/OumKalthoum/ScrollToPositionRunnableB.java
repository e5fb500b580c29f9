/*
 * Scrolls the given ScrollView vertically to the activity's saved trackInfoScrollY, with the
 * horizontal offset at 0, restoring the track-info scroll position.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnableB implements Runnable {
    final Audio95503 player;
    final ScrollView scrollView;

    ScrollToPositionRunnableB(Audio95503 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
