/*
 * Receiver owned by an Audio94037 activity that matches the two SetRingtoneService result actions
 * by string comparison. Its activity reference is fixed when it is constructed.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for RINGTONE_SET and ERROR from SetRingtoneService, and unregistered in
 * onStop together with the other receivers.
 */
public class Audio94037$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio94037 activity;

    public Audio94037$SetRingtoneReceiver(Audio94037 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
