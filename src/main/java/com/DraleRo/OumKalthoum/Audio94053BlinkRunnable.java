/*
 * One blink step for the current-time label, with handlerPending as the phase flag.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible, so repeated runs make the label blink.
 */
final class Audio94053BlinkRunnable implements Runnable {
	final Audio94053 audio;

	Audio94053BlinkRunnable(Audio94053 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// If there is no label, the phase is not flipped either.
		if (this.audio.currentTimeView != null) {
			if (this.audio.handlerPending) {
				this.audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// The flag flips after the change. A run that starts with false hides the label and
			// leaves true, so the next run shows it.
			this.audio.handlerPending = !this.audio.handlerPending;
		}
	}
}
