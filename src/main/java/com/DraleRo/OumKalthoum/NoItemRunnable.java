/*
 * Closes Audio95474's dialog 3 and shows a long toast with the unable_to_get_track_info string; no
 * other activity state is touched.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

/**
 * Helper class for {@link Audio95474}: tells the user the track info could not be got.
 */
final class NoItemRunnable implements Runnable {

	final Audio95474 activity;

	NoItemRunnable(Audio95474 activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
