/*
 * Scrolls the given view to the activity's stored scrollY, with x fixed at 0. It reads scrollY at
 * run time, not when posted.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable12 implements Runnable {
	final Audio95424 activity;
	final ScrollView scrollView;

	ScrollToPositionRunnable12(Audio95424 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
	scrollView.scrollTo(0, activity.scrollY);
	}
}
