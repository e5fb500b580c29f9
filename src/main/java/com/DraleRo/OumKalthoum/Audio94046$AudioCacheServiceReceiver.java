/*
 * Broadcast receiver tied to an Audio94046 activity through its activity field, which onReceive
 * reads on each broadcast.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94046$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio94046 activity;
		
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Audio94046 activity2 = this.activity;
	}
}
