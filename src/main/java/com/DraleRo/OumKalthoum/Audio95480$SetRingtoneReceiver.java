/*
 * A receiver that Audio95480 registers in onStart and unregisters in onStop for
 * SetRingtoneService's RINGTONE_SET and ERROR broadcasts. It tells the two apart by the intent's
 * action string.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95480$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio95480 activity;
	
	public Audio95480$SetRingtoneReceiver(Audio95480 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive (Context context, Intent receivedIntent) {
		String action = receivedIntent.getAction();

		if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
