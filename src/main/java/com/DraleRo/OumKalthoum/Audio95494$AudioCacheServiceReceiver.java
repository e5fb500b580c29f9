/*
 * A broadcast receiver that holds a reference to the Audio95494 activity; its onReceive copies
 * that field into a local and does nothing else.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95494$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio95494 audio;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Audio95494 audio = this.audio;
    }

}
