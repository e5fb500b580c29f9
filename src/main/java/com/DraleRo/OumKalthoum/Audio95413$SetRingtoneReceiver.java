package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts from the set ringtone service.
 */
public class Audio95413$SetRingtoneReceiver extends BroadcastReceiver {

    /**
	 * Parent activity.
	 */
    final Audio95413 activity;
    /**
	 * Constructor taking owning activity.
	 * @param activity parent activity.
	 */
    public Audio95413$SetRingtoneReceiver(Audio95413 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Only the RINGTONE_SET and ERROR actions are registered for this receiver, in onStart.
     */
    @Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action);
        }
    }
}
