/*
 * A receiver tied to Audio94055 whose onReceive body is empty, so any broadcast it gets leaves the
 * activity unchanged.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores every broadcast; activity is never set in this class.
 */
public class Audio94055$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio94055 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
