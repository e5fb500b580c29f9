/*
 * Broadcast receiver holding a package-visible reference to the Audio95481 activity; having no
 * constructor, that field is assigned directly.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95481$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio95481 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    Audio95481 activity = this.activity;
	}
}
