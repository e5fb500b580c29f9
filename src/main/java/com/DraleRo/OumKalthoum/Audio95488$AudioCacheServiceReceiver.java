/*
 * A broadcast receiver kept for the Audio95488 screen; its handler takes no action on any intent
 * it receives.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95488$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95488 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
