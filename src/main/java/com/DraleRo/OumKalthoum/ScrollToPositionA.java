/*
 * When posted, it scrolls the track info view back to the owner's saved vertical offset
 * trackInfoScrollY, with x fixed at 0. The track info callbacks reset that offset to 0 for a new
 * track.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            Audio95412

final class ScrollToPositionA
    implements Runnable
{

    final Audio95412 owner;
    final ScrollView scrollView;

    ScrollToPositionA(Audio95412 audio95412, ScrollView scrollview)
    {
        owner = audio95412;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
