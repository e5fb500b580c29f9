/*
 * Each run makes currentTimeView visible when trackInfoEnabled is true and invisible otherwise,
 * then inverts the flag, so successive runs alternate; a null view leaves the flag unchanged.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class VisibilityToggleRunnable2 implements Runnable {

	final Audio94046 activity;

	VisibilityToggleRunnable2(final Audio94046 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.trackInfoEnabled) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}

			activity.trackInfoEnabled = !activity.trackInfoEnabled;
		}
	}
}
