/*
 * Listens for SetRingtoneService's result broadcasts for the list screen; its handler compares the
 * action with the RINGTONE_SET and ERROR actions and changes no state in the screen.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95417SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * The list screen that registers this receiver in onStart and unregisters it in onStop.
     */
    final Audio95417 audio;
    
    public Audio95417SetRingtoneReceiver(final Audio95417 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action);
        }
    }
}
