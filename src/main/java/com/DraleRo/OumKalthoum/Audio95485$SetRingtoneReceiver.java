/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity. Its
 * onReceive only compares the action string and changes no state, so neither broadcast has a
 * visible effect.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95485$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio95485 m_Activity;

	public Audio95485$SetRingtoneReceiver(Audio95485 activity) {
		m_Activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action);
		}
	}
}
