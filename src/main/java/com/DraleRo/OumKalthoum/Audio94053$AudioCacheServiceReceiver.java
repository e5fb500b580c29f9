/*
 * Broadcast receiver that keeps an activity reference in a field; its onReceive returns without
 * acting on any intent.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94053$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio94053 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
