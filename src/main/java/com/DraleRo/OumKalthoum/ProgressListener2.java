/*
 * Each run flips the current-time label between visible and hidden, so repeated runs make it
 * blink.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class ProgressListener2 implements Runnable {
	final Audio94052 audio;

	ProgressListener2(Audio94052 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (this.audio.timeCurrent != null) {
			if (this.audio.pendingPlay) {
				this.audio.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				this.audio.timeCurrent.setVisibility(View.INVISIBLE);
			}
			// For example, pendingPlay true shows the label and becomes false, so the next run
			// hides it.
			this.audio.pendingPlay = !this.audio.pendingPlay;
		}
	}
}
