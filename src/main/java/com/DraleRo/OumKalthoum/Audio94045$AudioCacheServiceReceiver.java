package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Every broadcast is accepted and ignored; the activity is not touched here.
 */
public class Audio94045$AudioCacheServiceReceiver extends BroadcastReceiver {

   Audio94045 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      // Audio cache broadcasts need no handling here
   }
}
