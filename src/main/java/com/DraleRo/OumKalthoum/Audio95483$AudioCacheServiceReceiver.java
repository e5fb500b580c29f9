/*
 * Broadcast receiver with a package-visible activity field and no constructor that sets it, so the
 * field stays null unless other code assigns it.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that holds an Audio95483 in its activity field; onReceive only reads it.
 */
public class Audio95483$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio95483 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio95483 activity = this.activity;
	}
}
