/*
 * A broadcast receiver whose onReceive ignores every intent, leaving its activity field untouched.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94058$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio94058 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
