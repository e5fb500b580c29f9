/*
 * Restores the track-info ScrollView's vertical position from trackInfoScrollY, which
 * Audio94053TrackInfoCallback resets to 0 for each newly loaded track.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

/**
 * Scrolls the view back to the saved trackInfoScrollY. The horizontal offset is always 0.
 */
final class Audio94053ScrollRunnable implements Runnable {
	final Audio94053 audio;
	final ScrollView view;

	Audio94053ScrollRunnable(Audio94053 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}

	@Override
	public final void run() {
		this.view.scrollTo(0, this.audio.trackInfoScrollY);
	}
}
