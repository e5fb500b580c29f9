/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {
	final Audio95491 activity;
	TrackInfoErrorRunnable4(Audio95491 p1) {
		activity=p1;
	}

	@Override
	public final void run() {
	    activity.removeDialog(3);
	    Toast.makeText(activity,R.string.unable_to_get_track_info,Toast.LENGTH_LONG).show();
	}
}
