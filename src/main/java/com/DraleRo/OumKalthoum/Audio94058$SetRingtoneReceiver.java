/*
 * Receives the ringtone-set and ringtone-error broadcasts for the activity, which registers it in
 * onStart and unregisters it in onStop; every action it receives leaves the activity unchanged.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94058$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio94058 activity;
	
	public Audio94058$SetRingtoneReceiver(Audio94058 audio94058) {
		activity = audio94058;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		} else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}
	
}
