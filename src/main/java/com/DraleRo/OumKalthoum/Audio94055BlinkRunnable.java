/*
 * Flips the current-time view between visible and hidden on each run, using the refreshing flag as
 * the toggle.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

/**
 * Toggles the visibility of the time-current view (blink effect).
 */
final class Audio94055BlinkRunnable implements Runnable {
	private final Audio94055 audio;
	
	Audio94055BlinkRunnable(Audio94055 a) {
		audio = a;
	}
	
	@Override
	public final void run() {
		if (audio.timeCurrentView != null) {
			if (audio.refreshing) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// When refreshing is true, the view is shown and the next run hides it; nothing
			// toggles while the view is null.
			audio.refreshing = audio.refreshing ? false : true;
		}
	}
}
