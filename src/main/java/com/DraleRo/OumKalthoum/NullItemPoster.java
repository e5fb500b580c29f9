/*
 * Removes dialog 3 first, then shows a long toast from unable_to_get_track_info on the activity.
 * No fields of Audio94038 are changed.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

/**
 * Dismisses Audio94038's "getting track info" dialog and says the track info is unavailable.
 */
final class NullItemPoster implements Runnable
{
    final Audio94038 activity;

    NullItemPoster(final Audio94038 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
