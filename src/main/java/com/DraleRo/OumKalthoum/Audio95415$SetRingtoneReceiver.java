/*
 * Broadcast receiver that Audio95415 registers in onStart and unregisters in onStop for the
 * service started by setAsRingtone. It compares the action with RINGTONE_SET and then with ERROR.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is started.
 */
public class Audio95415$SetRingtoneReceiver extends BroadcastReceiver {
 final Audio95415 activity;

 public Audio95415$SetRingtoneReceiver(Audio95415 audio) {
     this.activity = audio;
 }

 @Override
 public void onReceive(Context context, Intent intent) {
     String action = intent.getAction();
     if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action);
     }
 }
}
