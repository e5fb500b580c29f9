/*
 * Scrolls a ScrollView vertically to player.infoScrollY, read at run time, with x fixed at 0; this
 * is the Audio94044 twin of AltScrollToRunnable.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToRunnable3 implements Runnable {
	
	/** Reference to parent activity */
	private final Audio94044 player;
	/** View in which scrolling happens */
	private final ScrollView scrollView;

	ScrollToRunnable3(final Audio94044 player, final ScrollView scrollView) {
		this.player = player;
		this.scrollView = scrollView;
		
	}
	
	@Override
	public final void run () {
		this.scrollView.scrollTo(0, this.player.infoScrollY);
	}

}
