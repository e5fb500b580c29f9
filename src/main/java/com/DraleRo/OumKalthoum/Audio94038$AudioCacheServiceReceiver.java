/*
 * Broadcast receiver that holds a reference to the activity; onReceive only reads that field and
 * changes no state.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94038$AudioCacheServiceReceiver extends BroadcastReceiver
{

    Audio94038 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        @SuppressWarnings("unused")
        Audio94038 activity = this.activity;
    }

}
