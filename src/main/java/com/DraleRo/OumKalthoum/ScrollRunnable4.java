/*
 * Scrolls the view to x 0 and the activity's scrollY, read when run rather than when built.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {
	final Audio95491 activity;
	final ScrollView view;
	ScrollRunnable4(Audio95491 p1,ScrollView p2) {
		activity=p1;
	    view=p2;
	}

	@Override
	public final void run() {
	    view.scrollTo(0,activity.scrollY);
	}
}
