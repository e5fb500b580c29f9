/*
 * Runnable that scrolls the given ScrollView to x 0 and y trackInfoScrollY, reading the offset
 * from the activity when it runs rather than when it is built.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class Audio95482$ScrollToEndRunnable implements Runnable {
    final Audio95482 activity;
    final ScrollView scrollView;

    Audio95482$ScrollToEndRunnable(Audio95482 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
