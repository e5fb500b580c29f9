/*
 * A posted task that ends a failed track info lookup on Audio95479. The progress dialog is removed
 * first, and then a long toast is shown.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

/**
 * Removes dialog 3 and tells the user the track info could not be got.
 */
final class Audio95479NoTrackInfoRunnable implements Runnable {

	final Audio95479 activity;

	Audio95479NoTrackInfoRunnable(Audio95479 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
