/*
 * Runs one blink step for Audio94042's current time label, using the activity's keepPlaying field
 * as the phase.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable94042 implements Runnable {
  	final Audio94042 activity;
	
	BlinkRunnable94042(Audio94042 activity){
		this.activity = activity;
	}	
	
	/**
	 * Each run applies keepPlaying and then flips it, so repeated runs make the time label blink.
	 * Nothing happens without the view.
	 */
	public void run() {
		if (activity.currentTimeView != null)
        {              	
          	if (activity.keepPlaying)
          		activity.currentTimeView.setVisibility(View.VISIBLE);
          	else
          		activity.currentTimeView.setVisibility(View.INVISIBLE);
          	
          	// keepPlaying lives on the activity, so each run changes its value for every other
          	// reader of that field.
          	activity.keepPlaying = !activity.keepPlaying;         
        }		
	}

}
