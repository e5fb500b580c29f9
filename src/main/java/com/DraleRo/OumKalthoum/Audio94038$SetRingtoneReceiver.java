/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while Audio94038 is started;
 * onReceive only compares the action with those two names and changes neither the activity nor its
 * views.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94038$SetRingtoneReceiver extends BroadcastReceiver
{

    final Audio94038 activity;

    public Audio94038$SetRingtoneReceiver(Audio94038 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action);
        }
    }

}
