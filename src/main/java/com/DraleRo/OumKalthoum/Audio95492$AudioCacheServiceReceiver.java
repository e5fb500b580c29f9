/*
 * Broadcast receiver tied to the player activity through its activity field; receiving a broadcast
 * changes no activity or view state.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95492$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio95492 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio95492 act = this.activity;
	}
}
