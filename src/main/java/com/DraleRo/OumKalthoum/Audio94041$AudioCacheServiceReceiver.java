package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver for broadcasts sent from the
 * {@link AudioCacheService}.
 */
public class Audio94041$AudioCacheServiceReceiver extends BroadcastReceiver {

	/** Activity that receives the broadcasts. */
	Audio94041 activity;

	/**
	 * Broadcasts are received and dropped, and no activity state is touched.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio94041 activity = this.activity;
	}
}
