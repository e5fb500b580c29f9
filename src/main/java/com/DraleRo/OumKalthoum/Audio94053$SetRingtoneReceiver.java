/*
 * Receiver that the activity registers for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts. It tells the two actions apart, but neither branch changes anything, so both
 * broadcasts are consumed without effect.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94053$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio94053 activity;

    public Audio94053$SetRingtoneReceiver(Audio94053 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
