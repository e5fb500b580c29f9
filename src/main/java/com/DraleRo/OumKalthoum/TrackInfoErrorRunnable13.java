/*
 * Ends a failed track-info load by removing dialog 3 and showing a long toast with the
 * unable_to_get_track_info string.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final
class TrackInfoErrorRunnable13 implements Runnable {
    final Audio94060 activity;
    
    TrackInfoErrorRunnable13(Audio94060 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
    	activity.removeDialog(3);
    	Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
