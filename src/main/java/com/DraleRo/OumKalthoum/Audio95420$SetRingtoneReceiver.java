/*
 * Receives the RINGTONE_SET and ERROR broadcasts that Audio95420 registers it for in onStart and
 * compares the action with those two names, changing nothing on the activity.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95420$SetRingtoneReceiver extends BroadcastReceiver {

   final Audio95420 activity;
   
   public Audio95420$SetRingtoneReceiver(Audio95420 activity) {
      this.activity = activity;
   }
   @Override
   public void onReceive(Context context, Intent intent) {
      String str = intent.getAction();
      if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(str)) {
         "com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(str);
      }
   }
}
