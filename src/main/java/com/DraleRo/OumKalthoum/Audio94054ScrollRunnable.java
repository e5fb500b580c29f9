package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

/**
 * Scrolls the ScrollView to the saved vertical position.
 */
final class Audio94054ScrollRunnable implements Runnable {
	private final Audio94054 audio;
	private final ScrollView view;
	
	Audio94054ScrollRunnable(Audio94054 a, ScrollView v) {
		audio = a;
		view = v;
	}
	
	@Override
	public final void run() {
		// trackInfoScrollY is read when this runs, not when it is built, so later changes still
		// apply.
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}
