/*
 * Broadcast receiver holding an Audio95498 in owner; the activity's onStart registers only its
 * three other receivers, never this one.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive has an empty body, so any broadcast delivered here is ignored.
 */
public class Audio95498$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio95498 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
