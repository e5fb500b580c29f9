/*
 * Declares a broadcast receiver whose onReceive returns at once, so no cache broadcast delivered
 * to it changes the activity or its controls.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver type for cache-service broadcasts. onStart registers only the other three receivers.
 */
public class Audio95503$AudioCacheServiceReceiver
        extends BroadcastReceiver
{

    Audio95503 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling here.
    }
}
