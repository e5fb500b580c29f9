/*
 * Toggles Audio95479's current-time view on each run: a true startedFlag shows it and a false one
 * hides it, and the flag is then inverted. While the view is null the flag does not change either.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

/**
 * Each run shows or hides the current time, so the ticker that reposts it makes the time blink.
 */
final class Audio95479BlinkRunnable implements Runnable {

	final Audio95479 activity;

	Audio95479BlinkRunnable(Audio95479 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.startedFlag) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.startedFlag = !activity.startedFlag;
		}
	}
}
