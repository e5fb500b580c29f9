/*
 * Holds an Audio95475 in its activity field, which nothing in this class assigns, so it stays null
 * unless set from within the package.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Has no constructor, and onReceive takes no action on any broadcast.
 */
public class Audio95475$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio95475 activity;		
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
