/*
 * Gives the activity a receiver for the ringtone service's RINGTONE_SET and ERROR actions. Both
 * branches are empty, so every broadcast returns without touching the activity. The constructor
 * only stores the activity reference.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the activity's onStart for the ringtone service's set and error actions, and
 * unregistered in onStop.
 */
public class Audio95419$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio95419 activity;
    
    public Audio95419$SetRingtoneReceiver(Audio95419 activity) {
        super();
        this.activity = activity;
    }

	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// /< Nothing is done with the ringtone service's broadcasts yet.
		if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
		}
    }
}
