/*
 * Scrolls the given ScrollView to the vertical offset saved in audio.trackInfoScrollY, with the
 * horizontal offset kept at zero.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
	final Audio95483 audio;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable4(Audio95483 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}
	
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
