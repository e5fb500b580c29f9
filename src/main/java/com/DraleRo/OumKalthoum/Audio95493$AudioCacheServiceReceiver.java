/*
 * A broadcast receiver tied to an Audio95493 activity through a package-visible field, which no
 * constructor here assigns.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95493$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio95493 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio95493 act = this.activity;
	}
}
