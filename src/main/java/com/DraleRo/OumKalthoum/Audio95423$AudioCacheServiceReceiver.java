/*
 * Broadcast receiver carrying a package-visible reference to the audio list activity, which its
 * receive callback reads.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95423$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio95423 activity;
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio95423 activity0 = activity;
	}
}
