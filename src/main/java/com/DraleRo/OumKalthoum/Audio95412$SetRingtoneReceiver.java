/*
 * Receives the outcome of a SetRingtoneService request started from the Audio95412 context menu.
 * It stores the activity it is given, but onReceive only reads the intent's action.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for RINGTONE_SET and ERROR. Neither result changes anything on this
 * screen.
 */
public class Audio95412$SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * Stored in the constructor; onReceive does not read it.
	 */
	final Audio95412 audio;

	public Audio95412$SetRingtoneReceiver(final Audio95412 activity)
	{
		super();

		audio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Both results are received without any further handling.
		if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action);
		}
	}
}
