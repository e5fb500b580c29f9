/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string; no other
 * screen state is touched.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable12 implements Runnable {

	final Audio94046 activity;

	TrackInfoErrorRunnable12(final Audio94046 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
