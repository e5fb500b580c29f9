/*
 * Scrolls the given ScrollView to x 0 and y equal to Audio95499's trackInfoScrollY, read when the
 * runnable runs, not when it is built.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class TrackInfoScrollRunnable
    implements Runnable
{
    final Audio95499 audio;
    final ScrollView scrollView;

    TrackInfoScrollRunnable(Audio95499 audio, ScrollView scrollview)
    {
        this.audio = audio;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
