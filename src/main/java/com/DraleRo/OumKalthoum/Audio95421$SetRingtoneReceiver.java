/*
 * Registered by the activity for the ringtone service's RINGTONE_SET and ERROR broadcasts; it
 * reads each intent's action and compares it with those names, but changes no activity state.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95421$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio95421 activity;
	
	public Audio95421$SetRingtoneReceiver(Audio95421 _activity)
	{
		activity = _activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();
		
		if(!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action);
		}
	}
}
