/*
 * Broadcast receiver whose onReceive is empty, so any broadcast delivered to it has no effect.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95485$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio95485 m_Activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
