/*
 * Receives the result broadcasts of SetRingtoneService, which setAsRingtone starts with the chosen
 * item, its folder and the ringtone type.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart and unregistered in onStop. It keeps the activity only as a back
 * reference.
 */
public class Audio95501$SetRingtoneReceiver extends BroadcastReceiver
{

    final Audio95501 activity;

    /**
     * Stores the activity passed by onStart. Nothing else is set up.
     */
    public Audio95501$SetRingtoneReceiver(Audio95501 audio)
    {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        // Both the success and the error broadcast are currently ignored.
        if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(s))
        {
            "com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(s);
        }
    }
}
