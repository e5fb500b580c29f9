/*
 * A broadcast receiver for the results of SetRingtoneService: it matches the RINGTONE_SET and
 * ERROR actions but changes no state and shows nothing for either one.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95494$SetRingtoneReceiver extends BroadcastReceiver {
    
    final Audio95494 audio;
    
    public Audio95494$SetRingtoneReceiver(Audio95494 audio) {
        this.audio = audio;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
        }
    }
    
}
