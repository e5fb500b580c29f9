/*
 * Same restore as for Audio94051, but here it reads Audio94038.trackInfoScrollY at run time and
 * keeps no horizontal offset, so x is always 0.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position of the track info dialog.
 */
final class ScrollPoster implements Runnable
{
    final Audio94038 activity;
    final ScrollView scrollView;

    ScrollPoster(final Audio94038 activity, final ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
