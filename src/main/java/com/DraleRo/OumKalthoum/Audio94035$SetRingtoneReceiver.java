/*
 * Receiver that the audio list activity registers in onStart for the ringtone service's
 * RINGTONE_SET and ERROR broadcasts and unregisters in onStop; it holds the activity passed to its
 * constructor and reads each broadcast's action without changing the activity.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94035$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio94035 activity;

    public Audio94035$SetRingtoneReceiver(Audio94035 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action);
        }
    }
}
