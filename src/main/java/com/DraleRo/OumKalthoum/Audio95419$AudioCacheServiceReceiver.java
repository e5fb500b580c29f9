/*
 * Defines a broadcast receiver whose onReceive returns at once, so no broadcast delivered to it
 * changes any state or reaches an activity.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores every broadcast; the activity field is never assigned in this class.
 */
public class Audio95419$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95419 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // /< Nothing is done with cache service broadcasts.
    }
}
