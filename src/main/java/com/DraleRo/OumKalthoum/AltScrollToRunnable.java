/*
 * Scrolls a ScrollView vertically to player.trackInfoScrollY, with x fixed at 0; the offset is
 * read when run, not when the runnable is built.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class AltScrollToRunnable implements Runnable {
	
	/** Reference to parent activity */
	private final Audio94045 player;
	/** View in which scrolling happens */
	private final ScrollView scrollView;

	AltScrollToRunnable(final Audio94045 player, final ScrollView scrollView) {
		this.player = player;
		this.scrollView = scrollView;
		
	}
	
	@Override
	public final void run () {
		this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
	}

}
