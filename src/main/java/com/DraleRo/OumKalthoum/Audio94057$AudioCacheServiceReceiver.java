/*
 * Receives broadcasts through an empty onReceive and keeps a package-visible reference to the
 * activity in a field.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for broadcasts from AudioCacheService
 */
public class Audio94057$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio94057 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
