/*
 * Holds the activity it was built with and checks the action of each ringtone service broadcast.
 * The activity creates, registers and unregisters it together with its other two receivers.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for the ringtone-set and error broadcasts from SetRingtoneService while the activity is
 * started. Neither action gets any response here.
 */
public class Audio95475$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio95475 activity;
	
	public Audio95475$SetRingtoneReceiver(Audio95475 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		// These two branches cover every action in the filter the activity registers for this
		// receiver.
		if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
		}
	}
	
}
