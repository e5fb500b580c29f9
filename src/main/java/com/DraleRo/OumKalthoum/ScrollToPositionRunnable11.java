/*
 * Scrolls the given ScrollView to x 0 and the offset audio.scrollY holds when run, not when
 * constructed.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable11 implements Runnable
{
    final Audio95414 audio;
    final ScrollView scrollView;
    
    ScrollToPositionRunnable11(Audio95414 activity, ScrollView view)
    {
        audio = activity;
        scrollView = view;
    }
    
    @Override
    public void run()
    {
        scrollView.scrollTo(0, audio.scrollY);
    }
}
