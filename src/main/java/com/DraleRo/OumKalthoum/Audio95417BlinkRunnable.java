package com.DraleRo.OumKalthoum;

import android.view.View;

/**
 * Each run toggles the time once; repeating depends on whoever posts it.
 */
final class Audio95417BlinkRunnable implements Runnable {

	// The calling activity must be known to update its views
	final Audio95417 audio;


	// Default constructor
	Audio95417BlinkRunnable(Audio95417 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
    	// Toggle the visibility of the current time so that it blinks
    	if (audio.timeCurrentView != null) {
    		// finishing holds the blink phase: true shows the time, false hides it, and each run
    		// flips it.
    		if (audio.finishing)
    			audio.timeCurrentView.setVisibility(View.VISIBLE);
    		else
    			audio.timeCurrentView.setVisibility(View.INVISIBLE);
    		audio.finishing = !audio.finishing;
    	}
	}
}
