/*
 * Receiver holding a package-visible activity field that, with no constructor to set it, starts
 * null.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94035$AudioCacheServiceReceiver extends BroadcastReceiver  {
    Audio94035 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio94035 activity = this.activity;
    }
}
