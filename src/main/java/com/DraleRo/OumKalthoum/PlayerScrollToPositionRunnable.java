/*
 * Scrolls the given ScrollView vertically to Audio94048's saved trackInfoScrollY, keeping x at 0.
 * The show-info runnables reset that value to 0, so a freshly shown dialog starts at the top.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class PlayerScrollToPositionRunnable implements Runnable {
    final Audio94048 player;
    final ScrollView scrollView;

    PlayerScrollToPositionRunnable(Audio94048 player2, ScrollView scrollView2) {
        this.player = player2;
        this.scrollView = scrollView2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
