/*
 * Registered by Audio95479.onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts;
 * onReceive reads the action and compares it with those names, changing no state and updating no
 * view.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95479$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio95479 activity;

	public Audio95479$SetRingtoneReceiver(Audio95479 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if(!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action);
		}
	}
}
