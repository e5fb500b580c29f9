/*
 * Pairs with setRingtone in the activity, which starts SetRingtoneService. The activity registers
 * this receiver in onStart and unregisters it in onStop, together with the other receivers.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for RINGTONE_SET and ERROR. Both are ignored, so this screen gives no feedback after
 * starting SetRingtoneService.
 */
public class Audio94050$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * It is set by the constructor, but onReceive never reads it.
	 */
	final Audio94050 activity;
	
	public Audio94050$SetRingtoneReceiver(Audio94050 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do
		} else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do
		}
	}
}
