/*
 * Runnable posted to Audio94051 that ends a track-info request by dropping its progress dialog and
 * reporting the problem in a toast.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast. The track-info fields are left as they were.
 */
final class ClearTrackInfoRunnable implements Runnable {
	final Audio94051 audio;

	ClearTrackInfoRunnable(Audio94051 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// removeDialog rather than dismissDialog discards the dialog, so Android builds it afresh
		// the next time it is shown.
		this.audio.removeDialog(3);
		Toast.makeText(this.audio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
