/*
 * Restores the given ScrollView to the vertical offset stored in audio.trackInfoScrollY, with the
 * horizontal offset left at zero.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnableCopy implements Runnable {
	final Audio95484 audio;
	final ScrollView scrollView;
	
	ScrollToPositionRunnableCopy(Audio95484 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}
	
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
