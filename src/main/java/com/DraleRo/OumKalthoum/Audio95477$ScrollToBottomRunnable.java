/*
 * A posted task that moves a scroll view to the vertical offset held on Audio95477. It reads the
 * field when it runs, not when it is posted.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

/**
 * Restores the track info dialog's scroll to trackInfoScrollY.
 */
final class Audio95477$ScrollToBottomRunnable implements Runnable {

    final Audio95477 audio;
    final ScrollView view;

    Audio95477$ScrollToBottomRunnable(Audio95477 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
