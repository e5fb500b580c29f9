/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info string on the
 * Audio94042 activity.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
 	final Audio94042 activity;
	
	ToastRunnable(Audio94042 activity){
		this.activity = activity;
	}	
	
	public void run() {		
        int duration = Toast.LENGTH_LONG;
        activity.removeDialog(3);
        
        Toast toast = Toast.makeText(activity, R.string.unable_to_get_track_info, duration);
		toast.show();
	}

}
