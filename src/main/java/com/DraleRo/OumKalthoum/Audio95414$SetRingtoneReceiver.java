package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver used to receive updates from the ringtone setting
 * service.
 */

public class Audio95414$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Registered by the activity in onStart and unregistered in onStop; results are received but
	 * not acted on.
	 */
	final Audio95414 activity;
    public Audio95414$SetRingtoneReceiver(Audio95414 activity) {
	this.activity = activity;
    }
	@Override
	public void onReceive(Context context, Intent intent) {
		// ringtone results need no handling here
	}
}
