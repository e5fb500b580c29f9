/*
 * Each run shows currentTimeView when activity.paused is true and hides it otherwise, then inverts
 * paused; for example, true gives VISIBLE and leaves paused false. A null view changes nothing.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class VisibilityToggleRunnableCopy implements Runnable {

	final Audio94047 activity;

	VisibilityToggleRunnableCopy(final Audio94047 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.paused) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}

			activity.paused = !activity.paused;
		}
	}
}
