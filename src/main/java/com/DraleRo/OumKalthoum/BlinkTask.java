/*
 * Flips the owner's current-time view between visible and invisible on each run, so posting it
 * again and again makes the label blink.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            Audio95413

final class BlinkTask
    implements Runnable
{

    final Audio95413 owner;

    BlinkTask(Audio95413 audio95413)
    {
        owner = audio95413;
    }

    @Override
    public final void run()
    {
        boolean flag = false;
        // With no view to change it returns early, so the toggle stored in suppressSeek stays as
        // it is.
        if (owner.timeCurrentView == null)
        {
            return;
        }
        if (owner.suppressSeek)
        {
            owner.timeCurrentView.setVisibility(View.VISIBLE);
        } else
        {
            owner.timeCurrentView.setVisibility(View.INVISIBLE);
        }
        // The stored flag becomes the opposite of its old value: a run that shows the view leaves
        // false, so the next run hides it.
        if (!owner.suppressSeek)
        {
            flag = true;
        }
        owner.suppressSeek = flag;
    }
}
