/*
 * Broadcast receiver tied to an Audio94037 activity through a package-visible field that callers
 * assign. onReceive reads that field into a local and changes no state.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that keeps a reference to an Audio94037 activity.
 */
public class Audio94037$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio94037 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio94037 that = activity;
    }
}
