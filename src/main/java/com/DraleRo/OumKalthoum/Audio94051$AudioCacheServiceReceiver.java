/*
 * Broadcast receiver that keeps a package-visible reference to the audio list activity; its
 * receive handler has an empty body.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94051$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio94051 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
