/*
 * Broadcast receiver with a package-visible Audio94036 field; onReceive only copies that field
 * into a local variable and then returns.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94036$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio94036 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio94036 that = activity;
    }
}
