package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives intents from AudioCacheService.
 *
 */
public class Audio95497$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Audio95497 activity.
	 */
	Audio95497 activity;

        /**
         * Handles a received intent; cache events need no handling here.
         *
         * @param context Context
         * @param intent Intent
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
}
