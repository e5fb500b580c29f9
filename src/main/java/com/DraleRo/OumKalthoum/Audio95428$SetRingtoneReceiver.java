/*
 * Listens for the ringtone service's success and error broadcasts and takes no action on either,
 * so the screen stays as it is after a sound is set or fails.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95428$SetRingtoneReceiver extends BroadcastReceiver
   {
      /**
       * Passed in by onStart when the receiver is registered; neither branch of onReceive reads
       * it.
       */
      final Audio95428 activity;
      
      public Audio95428$SetRingtoneReceiver(Audio95428 activity)
      {
         this.activity = activity;
      }
      
      @Override
      public void onReceive(Context context, Intent intent)
      {
         String action = intent.getAction();
         if("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
         {
            // The sound was set; nothing to update.
         }
         else if("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action))
         {
            // Setting the sound failed; nothing to update.
         }
      }
   }
