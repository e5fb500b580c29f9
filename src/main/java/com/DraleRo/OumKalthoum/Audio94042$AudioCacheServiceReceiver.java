/*
 * A broadcast receiver whose onReceive is empty, so any broadcast delivered to it is ignored.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94042$AudioCacheServiceReceiver extends BroadcastReceiver
{

	Audio94042 activity;

	@Override
	public void onReceive(Context context, Intent intent)
		{
		}

}
