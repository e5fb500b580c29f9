/*
 * Receives the ringtone service's result broadcasts for the audio list activity, which registers
 * it in onStart and unregisters it in onStop; its handler only compares the action names.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94051$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio94051 activity;

	public Audio94051$SetRingtoneReceiver(Audio94051 audioActivity) {
        this.activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action);
        }
    }
}
