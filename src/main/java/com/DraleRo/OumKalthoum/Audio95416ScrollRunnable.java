package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

/**
 * Restores the vertical scroll kept in trackInfoScrollY; the horizontal position is always reset
 * to 0.
 */
final class Audio95416ScrollRunnable implements Runnable {
	// The outer activity containing all the dialog elements
	final Audio95416 audio;
	final ScrollView view;

	// Default constructor
	Audio95416ScrollRunnable(Audio95416 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}
