/*
 * Receives the ringtone service's success and error broadcasts for the Audio95488 screen; it tells
 * the two actions apart but takes no step for either of them.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95488$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio95488 activity;
    
    public Audio95488$SetRingtoneReceiver(Audio95488 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
