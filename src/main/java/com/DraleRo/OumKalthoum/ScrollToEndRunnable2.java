/*
 * Scrolls the given view back to the activity's saved vertical offset, trackInfoScrollY, at x 0.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToEndRunnable2 implements Runnable {
	final Audio94052 audio;
	final ScrollView view;

	ScrollToEndRunnable2(Audio94052 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}

	@Override
	public final void run() {
		this.view.scrollTo(0, this.audio.trackInfoScrollY);
	}
}
