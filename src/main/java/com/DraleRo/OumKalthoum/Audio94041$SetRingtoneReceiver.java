package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver that listens to broadcasts sent from the
 * {@link SetRingtoneService}.
 */
public class Audio94041$SetRingtoneReceiver extends BroadcastReceiver {

	/** Activity that receives the broadcasts. */
	final Audio94041 activity;

	/**
	 * @param activity Reference to Audio94041
	 */
	public Audio94041$SetRingtoneReceiver(Audio94041 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both the success and error broadcasts are accepted and ignored, and the activity shows
		// nothing for either.
		if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		}
		else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}
}
