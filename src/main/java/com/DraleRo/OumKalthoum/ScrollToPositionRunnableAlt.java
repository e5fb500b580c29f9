/*
 * Scrolls the track info view to the saved vertical offset trackInfoScrollY, read when the
 * runnable runs rather than when it is built, with x fixed at 0.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable
{
    final ScrollView scrollView;
    final Audio95481 activity;
    
    ScrollToPositionRunnableAlt(final Audio95481 activity, final ScrollView scrollView) {
        super();
        this.activity = activity;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
