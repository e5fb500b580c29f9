/*
 * Receives the ringtone service's success and error broadcasts while the activity is started, but
 * neither action leads to any change here; the constructor only stores the activity.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95482$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio95482 activity;

    public Audio95482$SetRingtoneReceiver(Audio95482 activity) {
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
