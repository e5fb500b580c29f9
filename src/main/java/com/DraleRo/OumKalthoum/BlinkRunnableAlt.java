/*
 * Toggles currentTimeView of an Audio95492 between visible and invisible on each run, flipping
 * autoAdvance as the blink phase; it does nothing while the view is null.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
	final Audio95492 activity;
	BlinkRunnableAlt(Audio95492 p1) {
		activity=p1;
	}

	@Override
	public final void run() {
		if(activity.currentTimeView!=null) {
			if(activity.autoAdvance) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.autoAdvance=activity.autoAdvance?false:true;
		}
	}
}
