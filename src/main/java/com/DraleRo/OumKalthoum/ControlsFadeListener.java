/*
 * Blink step for Audio94051's current-time label, which uses the activity's hasPendingRefresh
 * field as the toggle state.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

/**
 * Each run flips the current-time label between visible and invisible, so it blinks while the
 * ticker reposts it.
 */
final class ControlsFadeListener implements Runnable {
	final Audio94051 audio;

	ControlsFadeListener(Audio94051 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// With no label there is nothing to toggle, and the flag is left unchanged.
		if (this.audio.currentTimeView != null) {
			if (this.audio.hasPendingRefresh) {
				this.audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// The flag is flipped after use: true shows the label, the next run hides it, and so
			// on.
			this.audio.hasPendingRefresh = !this.audio.hasPendingRefresh;
		}
	}
}
