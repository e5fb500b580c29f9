/*
 * Broadcast receiver that keeps a field for the list activity; onReceive copies that field into a
 * local and does nothing more.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94044$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio94044 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio94044 audio94044 = activity;
    }

}
