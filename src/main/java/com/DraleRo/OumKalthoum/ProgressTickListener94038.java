/*
 * Blink step for Audio94038's current-time view. The phase lives in the activity's infoShown
 * field.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

/**
 * Each run toggles the current-time view's visibility, so repeated posting makes it blink.
 */
final class ProgressTickListener94038 implements Runnable
{
    final Audio94038 activity;

    ProgressTickListener94038(final Audio94038 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // infoShown holds the blink phase. Nothing toggles while the view is null.
        if (activity.currentTimeView != null)
        {
            // For example, when infoShown is true the view is shown and infoShown becomes false,
            // so the next run hides it. Two runs make one on-off cycle.
            activity.currentTimeView.setVisibility(activity.infoShown ? View.VISIBLE : View.INVISIBLE);
            activity.infoShown = !activity.infoShown;
        }
    }
}
