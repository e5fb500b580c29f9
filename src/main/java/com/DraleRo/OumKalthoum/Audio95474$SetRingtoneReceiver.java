/*
 * The activity registers this receiver in onStart and unregisters it in onStop for the ringtone
 * service's RINGTONE_SET and ERROR broadcasts. onReceive reads the action but changes no state for
 * either result.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from the ringtone service.
public class Audio95474$SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * The activity that registered this receiver.
	 */
	final Audio95474 activity;

	public Audio95474$SetRingtoneReceiver(Audio95474 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action);
		}
	}
}
