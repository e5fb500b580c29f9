/*
 * Ends a failed track info lookup by removing dialog 3 and showing the unable_to_get_track_info
 * message as a long toast.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnableAlt implements Runnable
{
    final Audio95481 activity;
    
    UnableToGetTrackInfoRunnableAlt(final Audio95481 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
