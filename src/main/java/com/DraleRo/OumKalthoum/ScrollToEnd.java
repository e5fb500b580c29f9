/*
 * Scrolls to the y offset in Audio95474.trackInfoScrollY, read at run time, with x fixed at 0. It
 * never looks at the height of the view's content.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

/**
 * Helper class for {@link Audio95474}: restores the scroll of the track info dialog.
 */
final class ScrollToEnd implements Runnable {

	final Audio95474 activity;
	final ScrollView view;

	ScrollToEnd(Audio95474 activity, ScrollView view) {
		this.activity = activity;
		this.view = view;
	}

	public final void run() {
		view.scrollTo(0, activity.trackInfoScrollY);
	}
}
