/*
 * Runnable tied to one Audio95483 instance that toggles that instance's current-time label.
 * updatePending is both read and flipped here, so any other write to that flag shifts the blink
 * phase. A null label leaves the flag untouched.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class Audio95483BlinkRunnable implements Runnable {
	final Audio95483 audio;
	
	Audio95483BlinkRunnable(Audio95483 audio) {
		this.audio = audio;
	}
	
	/**
	 * Each run flips updatePending and the label's visibility, so repeated posts make the current
	 * time blink.
	 */
	public final void run() {
		if (audio.timeCurrentView != null) {
			if (audio.updatePending) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			audio.updatePending = !audio.updatePending;
		}
	}
}
