/*
 * Broadcast receiver that holds its Audio95484 activity in a package-visible field and reads it
 * when a broadcast arrives.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95484$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio95484 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio95484 activity = this.activity;
	}
}
