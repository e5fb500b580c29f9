/*
 * Broadcast receiver bound to Audio95493 that sorts a SetRingtoneService broadcast into success or
 * error by comparing its action string.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95493$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor. It is registered in onStart and unregistered in onStop.
	 */
	final Audio95493 activity;

	public Audio95493$SetRingtoneReceiver(Audio95493 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean success = "com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action);
		boolean error = "com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action);
	}
}
