/*
 * Receives the ringtone results that SetRingtoneService broadcasts; Audio95498 registers it in
 * onStart for RINGTONE_SET and ERROR and unregisters it in onStop.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for the ringtone service's RINGTONE_SET and ERROR actions.
 */
public class Audio95498$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio95498 owner;

    public Audio95498$SetRingtoneReceiver(Audio95498 activity) {
        super();
        owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action fails both comparisons, since equals on a constant accepts null.
        final String action = intent.getAction();
		// Neither action changes any activity state. The ERROR comparison has no effect.
		if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action);
        }
    }
}
