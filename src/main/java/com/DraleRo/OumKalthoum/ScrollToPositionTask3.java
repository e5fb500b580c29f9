/*
 * Restores the track-info scroll view to the vertical offset saved on Audio94040.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable {
    final Audio94040 audioPlayer;
    final ScrollView scrollView;

    ScrollToPositionTask3(Audio94040 audio, ScrollView scrollview) {
        audioPlayer = audio;
        scrollView = scrollview;
    }

    @Override
    public void run() {
        // Callers that reset trackInfoScrollY to 0 before showing the dialog make this return to
        // the top.
        scrollView.scrollTo(0, audioPlayer.trackInfoScrollY);
    }
}
