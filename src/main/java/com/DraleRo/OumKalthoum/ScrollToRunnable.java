/*
 * Scrolls the given ScrollView to x 0 and the screen's trackInfoScrollY, which is read when the
 * runnable runs, not when it is created.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, screen.trackInfoScrollY);
	}
	
	final Audio95495 screen;
	final ScrollView scrollView;

		ScrollToRunnable(Audio95495 screen, ScrollView scrollView) {
			this.screen = screen;
			this.scrollView = scrollView;
		}
	
}
