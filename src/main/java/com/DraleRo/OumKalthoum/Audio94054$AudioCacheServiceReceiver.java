/*
 * Broadcast receiver that keeps an activity reference and takes no action on any intent it
 * receives.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94054$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio94054 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
