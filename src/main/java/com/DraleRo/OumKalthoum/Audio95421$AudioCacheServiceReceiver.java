/*
 * Receiver type linked to the audio activity through a field; its onReceive changes nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95421$AudioCacheServiceReceiver extends BroadcastReceiver 
{
	Audio95421 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
