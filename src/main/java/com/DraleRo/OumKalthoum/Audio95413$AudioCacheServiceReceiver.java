package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receiver for broadcasts from the AudioCacheService.
 */
public class Audio95413$AudioCacheServiceReceiver extends BroadcastReceiver {

    /** The parent activity.
     */
    Audio95413 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio95413 activity = this.activity;
    }
}
