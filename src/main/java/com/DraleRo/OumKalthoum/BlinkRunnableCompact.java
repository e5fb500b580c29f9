/*
 * Blinks Audio95496's current-time view: each run shows it when unusedFlag is true and hides it
 * otherwise, then flips the flag.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnableCompact implements Runnable {
	
	@Override
	public final void run() {
		
		// With a null view nothing changes, including the flag, so the blink phase advances only
		// while a view exists.
		if (screen.currentTimeView != null) {
			if (screen.unusedFlag) {
				screen.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				screen.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			screen.unusedFlag = !screen.unusedFlag;
		}
	}
	
	final Audio95496 screen;
		
		BlinkRunnableCompact(Audio95496 screen) {
			this.screen = screen;
		}
	
}
