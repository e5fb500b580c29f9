/*
 * Scrolls its ScrollView to x 0 and y trackInfoScrollY taken from the owner when run. The value is
 * read at run time, so it uses the offset current at that moment.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            Audio95413

final class ScrollToPositionB
    implements Runnable
{

    final Audio95413 owner;
    final ScrollView scrollView;

    ScrollToPositionB(Audio95413 audio95413, ScrollView scrollview)
    {
        owner = audio95413;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
