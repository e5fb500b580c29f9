/*
 * A receiver for cache broadcasts that keeps an activity field but changes no state and shows
 * nothing when a broadcast arrives.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive ignores every cache broadcast, and nothing in this class sets activity.
 */
public class Audio94050$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio94050 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}
}
