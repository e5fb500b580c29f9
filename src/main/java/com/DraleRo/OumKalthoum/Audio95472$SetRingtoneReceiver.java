/*
 * Receives SetRingtoneService results; both the RINGTONE_SET and ERROR actions are accepted and
 * then ignored, so no feedback reaches the screen.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95472$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio95472 activity;

	public Audio95472$SetRingtoneReceiver(Audio95472 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Failures this screen can detect beforehand are reported by setAsRingtone in the activity
		// before the service is started.
		if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do
		} else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do
		}
	}
}
