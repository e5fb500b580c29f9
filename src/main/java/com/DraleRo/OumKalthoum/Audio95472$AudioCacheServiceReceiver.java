package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; every intent is ignored.
 */
public class Audio95472$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio95472 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache service broadcasts need no handling here
	}
}
