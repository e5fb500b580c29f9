/*
 * Receives the RINGTONE_SET and ERROR actions of SetRingtoneService for Audio94055 and keeps the
 * activity passed to its constructor. Neither branch reads that activity, so either result leaves
 * the screen unchanged.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Both ringtone actions are matched but nothing is done with them. The receiver is registered in
 * onStart and unregistered in onStop.
 */
public class Audio94055$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio94055 activity;

    public Audio94055$SetRingtoneReceiver(Audio94055 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
