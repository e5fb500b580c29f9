/*
 * Blink step for Audio94054's elapsed-time label. The phase is kept in Audio94054.refreshing, not
 * in this object.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

/**
 * Each run flips timeCurrentView between visible and invisible, so repeated runs make the label blink.
 */
final class ProgressListener3 implements Runnable {
	final Audio94054 audio;

	ProgressListener3(Audio94054 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// If there is no label, the phase is not flipped either.
		if (this.audio.timeCurrentView != null) {
			// When refreshing is true the label is shown on this run, and the flip below makes the
			// next run hide it.
			if (this.audio.refreshing) {
				this.audio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			this.audio.refreshing = !this.audio.refreshing;
		}
	}
}
