/*
 * Receives the ringtone service's result broadcasts. The activity registers it in onStart and
 * unregisters it in onStop. It tells RINGTONE_SET from ERROR by action but runs no code for
 * either.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94044$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio94044 activity;

    public Audio94044$SetRingtoneReceiver(Audio94044 audio94044) {
        super();
        activity = audio94044;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
