/*
 * Broadcast receiver for cache events that holds an activity field but takes no action on any
 * broadcast it gets.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95482$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95482 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
