/*
 * Carries a ScrollView and its Audio94051. infoScrollY is read when run executes, not when the
 * object is built, so later updates to it still take effect.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

/**
 * Scrolls the view back to the saved infoScrollY. The horizontal offset is always 0.
 */
final class ScrollPositionRestorer implements Runnable {
	final Audio94051 audio;
	final ScrollView view;

	ScrollPositionRestorer(Audio94051 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}

	@Override
	public final void run() {
		this.view.scrollTo(0, this.audio.infoScrollY);
	}
}
