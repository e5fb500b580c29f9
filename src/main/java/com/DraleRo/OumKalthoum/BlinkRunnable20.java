/*
 * Alternates the Audio94060 activity's current-time view between visible and hidden on each run,
 * using dialogShown as the phase; run never reschedules itself.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable20 implements Runnable {

	final Audio94060 activity;
	
    BlinkRunnable20(Audio94060 activity) {
    	this.activity = activity;
    }
    
    @Override
    public final void run() {
        if(activity.timeCurrentView != null) {
            if(activity.dialogShown)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
            	activity.timeCurrentView.setVisibility(View.INVISIBLE);
            // The flag flips after the update, so the next run applies the opposite visibility; a
            // null view leaves it unchanged.
            activity.dialogShown = !activity.dialogShown;
        }
    }
}
