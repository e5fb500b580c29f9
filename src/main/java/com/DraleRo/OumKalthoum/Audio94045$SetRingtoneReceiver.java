/*
 * Receives the set-ringtone service's completion and error broadcasts while the list screen is
 * started. Both actions are matched, but neither changes any state, and the screen reference is
 * only stored.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94045$SetRingtoneReceiver extends BroadcastReceiver {

   final Audio94045 activity;
   
   public Audio94045$SetRingtoneReceiver(Audio94045 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Do nothing upon completion
      String action = intent.getAction();
      if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
      }
   }

}
