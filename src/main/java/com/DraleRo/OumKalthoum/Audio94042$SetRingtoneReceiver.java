/*
 * Listens for the ringtone service's result broadcasts; it matches both the success and the error
 * action, but neither branch does anything.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94042$SetRingtoneReceiver extends BroadcastReceiver
{

	final Audio94042 activity;
	
	
	public Audio94042$SetRingtoneReceiver(Audio94042 activity)
		{
		this.activity = activity;
		}


	@Override
	public void onReceive(Context context, Intent intent)
		{
		String action = intent.getAction();
		if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
			;
		else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action))
			;
		}
	
}
