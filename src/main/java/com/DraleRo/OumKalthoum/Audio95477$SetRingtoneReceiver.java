/*
 * Receives the ringtone service's result broadcasts for the audio list activity; onReceive reads
 * each intent's action and tests it against the set and error action names, changing no screen
 * state.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95477$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio95477 activity;

    public Audio95477$SetRingtoneReceiver(Audio95477 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
            "com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(intentAction);
        }
    }
}
