/*
 * Receives the ringtone service's set and error broadcasts for the audio list activity, which
 * registers it in onStart and unregisters it in onStop; it only inspects the action.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95423$SetRingtoneReceiver  extends BroadcastReceiver {
	final Audio95423 activity;

	public Audio95423$SetRingtoneReceiver(Audio95423 activity0)  {
		super();
		this.activity = activity0;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action);
		}
	}
}
