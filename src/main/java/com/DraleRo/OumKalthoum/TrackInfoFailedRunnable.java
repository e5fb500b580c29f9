/*
 * Failure runnable for an Audio94053 screen; the toast's text comes from
 * R.string.unable_to_get_track_info, and Toast.LENGTH_LONG keeps it on screen for the long
 * duration.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast. The track-info fields are not changed.
 */
final class TrackInfoFailedRunnable implements Runnable {
	final Audio94053 audio;

	TrackInfoFailedRunnable(Audio94053 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		this.audio.removeDialog(3);
		Toast.makeText(this.audio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
