/*
 * Makes the activity's blink view blink: each run shows or hides it by blinkVisible, then inverts
 * the flag, so repeated posts alternate its visibility.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable26 implements Runnable {
	final Audio95424 activity;

	BlinkRunnable26(Audio95424 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
	if ( activity.blinkView != null ) {
	if ( activity.blinkVisible ) {
	activity.blinkView.setVisibility(View.VISIBLE);
	}
	else {
	activity.blinkView.setVisibility(View.INVISIBLE);
	}
	// alternate visibility
	activity.blinkVisible = !(activity.blinkVisible);
	}
	}
}
