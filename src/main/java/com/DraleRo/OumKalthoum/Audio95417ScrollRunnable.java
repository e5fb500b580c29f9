package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

/**
 * Restores the vertical scroll kept in trackInfoScrollY; the horizontal position is always reset
 * to 0.
 */
final class Audio95417ScrollRunnable implements Runnable {
	// The outer activity containing all the dialog elements
	final Audio95417 audio;
	final ScrollView view;

	// Default constructor
	Audio95417ScrollRunnable(Audio95417 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}
