/*
 * Alternates the Audio95412 activity's current-time view between visible and hidden on each run,
 * using dialogShown as the phase; run never reschedules itself.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class AltBlinkRunnable implements Runnable {

	final Audio95412 activity;
	
    AltBlinkRunnable(Audio95412 activity) {
    	this.activity = activity;
    }
    
    @Override
    public final void run() {
        if(activity.timeCurrentView != null) {
            if(activity.dialogShown)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
            	activity.timeCurrentView.setVisibility(View.INVISIBLE);
            // The flag flips after the update, so the next run applies the opposite visibility;
            // with a null view the flag stays unchanged.
            activity.dialogShown = !activity.dialogShown;
        }
    }
}
