/*
 * Scrolls the given ScrollView vertically to the activity's trackInfoScrollY, with x fixed at 0;
 * the track-info runnables and callback reset that value to 0 before opening dialog 2.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollRunnable7 implements Runnable {

    final Audio94060 activity;
    final ScrollView scrollView;
    
    ScrollRunnable7(Audio94060 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
    	scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
