package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from the audio cache service.
public class Audio95474$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio95474 activity;

	/**
	 * Ignores every broadcast; activity is never assigned in this class.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
