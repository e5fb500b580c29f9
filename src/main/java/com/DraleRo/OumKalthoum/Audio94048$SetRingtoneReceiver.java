package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts. The activity registers it in
 * onStart and unregisters it in onStop.
 */
public class Audio94048$SetRingtoneReceiver extends BroadcastReceiver
{

	final Audio94048 activity;

	public Audio94048$SetRingtoneReceiver(Audio94048 audio94048)
	{
		super();
		activity = audio94048;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String s = intent.getAction();
		if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(s))
		{
			"com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(s);
		}
	}
}
