/*
 * Receives the ringtone service's result broadcasts for an Audio94046 screen; both the
 * RINGTONE_SET and ERROR actions are accepted without changing the activity.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94046$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio94046 activity;
	
	public Audio94046$SetRingtoneReceiver(Audio94046 audio94046) {
        this.activity = audio94046;
    }		
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// NOOP
		} else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {			
			// NOOP
		}
	}
}
