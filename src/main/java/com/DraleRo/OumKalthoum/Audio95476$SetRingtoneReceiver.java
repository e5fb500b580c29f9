/*
 * Keeps the activity passed to its constructor and compares each broadcast's action with the two
 * actions SetRingtoneService sends; neither branch changes the activity or shows anything.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts. Registered in onStart and
 * unregistered in onStop.
 */
public class Audio95476$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio95476 activity;
	
	public Audio95476$SetRingtoneReceiver(Audio95476 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
    	if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
    	}
    	else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
    	}
	}
}
