package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Accepts cache service broadcasts and drops each one without reading the intent.
 */
public class Audio94056$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio94056 owner;

	@Override
	public void onReceive(Context context, Intent intent) {
		// broadcasts from the cache service are ignored
	}

}
