/*
 * Scrolls the given ScrollView to x 0 and to the vertical offset read from activity.scrollY at the
 * moment the runnable runs.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollRunnable6 implements Runnable {

	final Audio94046 activity;
	final ScrollView view;

	ScrollRunnable6(final Audio94046 activity, final ScrollView view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, activity.scrollY);
	}
}
