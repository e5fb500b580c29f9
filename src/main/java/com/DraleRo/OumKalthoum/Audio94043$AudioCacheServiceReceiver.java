/*
 * Receives cache service broadcasts for the activity; onReceive only calls the activity's constant
 * cache flag, which returns false, so nothing changes.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94043$AudioCacheServiceReceiver
extends BroadcastReceiver {
    Audio94043 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio94043.isCacheLoggingEnabled();
    }
}
