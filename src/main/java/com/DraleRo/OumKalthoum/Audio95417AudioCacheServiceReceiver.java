/*
 * Broadcast receiver holding a reference to the list screen; on receipt it reads that reference
 * and does nothing more.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95417AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio95417 audio;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Audio95417 audio = this.audio;
    }
}
