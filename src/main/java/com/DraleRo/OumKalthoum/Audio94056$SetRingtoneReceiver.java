/*
 * Receives the ringtone service's success and error broadcasts for the activity while it is
 * started; both branches are empty, so neither outcome changes the screen.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94056$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio94056 activity;

	public Audio94056$SetRingtoneReceiver(Audio94056 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET"
					.equals(action)) {
			// nothing to do
		}
		else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR"
				.equals(action)) {
			// nothing to do
		}
	}

}
