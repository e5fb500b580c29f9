/*
 * A broadcast receiver type that keeps an Audio95480 reference in a package-visible field for use
 * when a broadcast arrives.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95480$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio95480 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    Audio95480 activity = this.activity;
	}
}
