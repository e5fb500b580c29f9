/*
 * Watches an adapter's data and, after the base handling, calls access$2800 on the owning
 * ActivityChooserView each time the data changes.
 */
package com.DraleRo.OumKalthoum;

import android.database.DataSetObserver;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            ActivityChooserView

final class ChooserDataObserver2 extends DataSetObserver
{

    final ActivityChooserView owner;

    ChooserDataObserver2(ActivityChooserView activitychooserview)
    {
        owner = activitychooserview;
    }

    @Override
    public final void onChanged()
    {
        super.onChanged();
        ActivityChooserView.access$2800(owner);
    }
}
