/*
 * Receives broadcasts for an Audio95476 reached through a package-visible field; only the implicit
 * constructor exists, so that field stays null until package code assigns it.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that holds an Audio95476 in its activity field; onReceive only reads it.
 */
public class Audio95476$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio95476 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio95476 activity = this.activity;
	}
}
