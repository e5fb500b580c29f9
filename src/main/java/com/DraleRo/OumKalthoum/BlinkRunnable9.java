/*
 * Blinks the screen's current-time view: each run makes it visible when busy is true and invisible
 * otherwise.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable9 implements Runnable {
	
	@Override
	public final void run() {
		
		if (screen.timeCurrentView != null) {
			if (screen.busy) {
				screen.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				screen.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			
			// Flipping busy here makes the next run take the other branch, which produces the
			// blink.
			screen.busy = !screen.busy;
		}
	}
	
	final Audio95495 screen;
		
		BlinkRunnable9(Audio95495 screen) {
			this.screen = screen;
		}
	
}
