/*
 * Makes the current-time view blink: each run shows or hides it according to the activity's ready
 * flag and then inverts that flag, so repeated posts alternate visibility.
 */
package com.DraleRo.OumKalthoum;

import android.widget.TextView;

final class AltBlinkRunnable3 implements Runnable {
	final Audio95428 activity;

	AltBlinkRunnable3(Audio95428 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
	// With no view nothing happens, and the flag is not flipped either.
	if ( activity.timeCurrentView != null ) {
	if ( activity.ready ) {
	activity.timeCurrentView.setVisibility(TextView.VISIBLE);
	}
	else {
	activity.timeCurrentView.setVisibility(TextView.INVISIBLE);
	}
	// alternate visibility
	activity.ready = !(activity.ready);
	}
	}
}
