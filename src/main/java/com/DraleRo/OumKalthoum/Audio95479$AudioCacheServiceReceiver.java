/*
 * Receives broadcasts and does nothing with them; onReceive leaves the activity field and every
 * intent untouched.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95479$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio95479 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// cache broadcasts are not handled
	}
}
