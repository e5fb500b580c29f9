/*
 * Receiver slot for cache-service broadcasts on the Audio95424 screen. onReceive is empty, and
 * this class never sets the audio field.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference but reacts to no broadcast.
 */
public class Audio95424$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio95424 audio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache service broadcasts need no handling on this screen.
	}
}
