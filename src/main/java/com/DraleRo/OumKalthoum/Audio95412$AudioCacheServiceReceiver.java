/*
 * Subclasses Android's BroadcastReceiver so an instance can be registered for intents, though
 * every delivery is a no-op.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference but reacts to no broadcast.
 */
public class Audio95412$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio95412 audio;

	/**
	 * Returns at once, so any intent delivered here is dropped with no side effects.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache service broadcasts need no handling on this screen.
	}
}
