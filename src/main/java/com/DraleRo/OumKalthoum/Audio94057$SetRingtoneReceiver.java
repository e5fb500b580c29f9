/*
 * Listens for the RINGTONE_SET and ERROR broadcasts that the activity registers it for in onStart,
 * holding the activity it was built with. onReceive only reads the action and compares it with
 * those two names; it changes no state and calls nothing on the activity.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver to listen to intents broadcast by 
 * SetRingtoneService
 */
public class Audio94057$SetRingtoneReceiver
extends BroadcastReceiver {
	/**
	 * Activity passed to the constructor; onReceive does not use it.
	 */
	final Audio94057 activity;
	
	/**
	 * Constructor for SetRingtoneReceiver
	 * @param activity
	 */
	public Audio94057$SetRingtoneReceiver(final Audio94057 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
			"com.DraleRo.OumKalthoum.SetRingtoneService.ERROR"
					.equals(action);
		}
	}

}
