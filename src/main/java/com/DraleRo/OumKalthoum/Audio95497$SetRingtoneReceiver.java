/*
 * Listens, between onStart and onStop, for the results SetRingtoneService broadcasts after
 * startSetRingtone asks it to set a tone. onReceive tells the success action from the error action
 * by comparing string constants, which must equal those in the filter onStart builds.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives intents from {@link SetRingtoneService}.
 *
 */
public class Audio95497$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Audio95497 activity.
	 */
	final Audio95497 activity;

         /**
           * Constructs a new instance for the given activity.
           *
	   * @param audioActivity Audio95497 activity
           */
        public Audio95497$SetRingtoneReceiver(Audio95497 audioActivity) {
        	// Kept only while the receiver is registered; onStop unregisters it and the next
        	// onStart makes a new one.
        	activity = audioActivity;
       }

        /**
         * Handles a received intent.
         *
         * @param context Context
         * @param intent Intent
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Both actions in the filter registered by onStart arrive here, and neither changes
        	// the activity.
        	String action = intent.getAction();
        	if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {

        	} else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {

        	}
        }
}
