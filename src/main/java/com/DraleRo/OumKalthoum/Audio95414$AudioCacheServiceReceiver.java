/*
 * Holds an Audio95414 reference for audio cache broadcasts, but its onReceive ignores every intent
 * it receives.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95414$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio95414 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// cache broadcasts need no handling here
	}

}
