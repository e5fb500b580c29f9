/*
 * Scrolls the given view to the activity's saved vertical offset at x 0; the track info paths
 * reset that offset to 0 before showing the dialog.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class PlayerScrollRunnable implements Runnable {
    final Audio94056 activity;
    final ScrollView scrollView;

    PlayerScrollRunnable(final Audio94056 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.scrollY);
    }
}
