/*
 * Closes dialog 3 and shows a long toast saying the track info could not be loaded. It is used
 * when fetching the info fails.
 */
package com.DraleRo.OumKalthoum;

import android.content.Context;
import android.widget.Toast;

final class UnableToGetInfoRunnable2 implements Runnable {
	final Audio95424 activity;

	UnableToGetInfoRunnable2(Audio95424 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
	activity.removeDialog(3);
	Context context = activity;
	int resId = R.string.unable_to_get_track_info;
	int duration = Toast.LENGTH_LONG;
	Toast toast = Toast.makeText(context, resId, duration);
	toast.show();
	}
}
