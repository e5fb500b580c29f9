/*
 * Broadcast receiver bound to an Audio94048 activity through its activity field, which onReceive
 * reads.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94048$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio94048 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio94048 localActivity = activity;
	}
}
