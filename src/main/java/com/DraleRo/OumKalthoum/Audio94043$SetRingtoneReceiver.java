/*
 * Listens for the ringtone service's success and error broadcasts for the activity; onReceive
 * compares the action with those two names and changes nothing in either case.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94043$SetRingtoneReceiver
extends BroadcastReceiver {
    final Audio94043 activity;

    public Audio94043$SetRingtoneReceiver(Audio94043 audio94043) {
        this.activity = audio94043;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action);
        }
    }
}
