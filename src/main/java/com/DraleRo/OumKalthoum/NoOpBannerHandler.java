/*
 * An AdBase that does nothing: it reports itself unavailable, its attach and show both return
 * false without touching the activity or views, and its priority is 0.
 */
package com.DraleRo.OumKalthoum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpBannerHandler extends AdBase {

	@Override
	protected final boolean isAvailable() {

		return false;

	}

	@Override
	protected final boolean attach(Activity activity, View view) {

		return false;

	}

	@Override
	public final boolean show(Activity activity, ViewGroup viewgroup, com.DraleRo.OumKalthoum.SwipeDirection swipedirection) {

		return false;

	}

	@Override
	protected final int getPriority() {

		return 0;

	}

}
