/*
 * Broadcast receiver with a package-visible field for the audio list activity; receiving an intent
 * changes no state.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95477$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio95477 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
