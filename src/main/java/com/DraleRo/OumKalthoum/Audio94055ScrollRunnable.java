package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

/**
 * Scrolls the ScrollView to the saved vertical position.
 */
final class Audio94055ScrollRunnable implements Runnable {
	private final Audio94055 audio;
	private final ScrollView view;
	
	Audio94055ScrollRunnable(Audio94055 a, ScrollView v) {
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
