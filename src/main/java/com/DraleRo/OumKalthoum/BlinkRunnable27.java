/*
 * Runs one blink step for Audio95474's time view, using trackChanging as the phase; true shows the
 * view.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

/**
 * Toggles the visibility of the current time view, making it blink.
 * Helper class for {@link Audio95474}.
 */
final class BlinkRunnable27 implements Runnable {

	final Audio95474 activity;
	
	BlinkRunnable27(Audio95474 activity) {
		this.activity = activity;
	}

	public final void run() {
		if(activity.currentTimeView != null) {
			// trackChanging is a field on the activity, so any other reader of it also sees the
			// value alternate with each run.
			if(activity.trackChanging) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// The flag flips on every run, so each call toggles visibility; it blinks only while
			// run repeatedly.
			activity.trackChanging = !activity.trackChanging;
		}
	}
}
