/*
 * Listens for the ringtone service's success and error broadcasts on behalf of the Audio94047
 * screen; both actions are matched, but neither changes anything, so receipt has no visible
 * effect.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94047$SetRingtoneReceiver extends BroadcastReceiver {
  public Audio94047$SetRingtoneReceiver(Audio94047 activity) {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
          
    if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
      // nothing to do
    } else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
      // nothing to do
    }
  }
  
  final Audio94047 activity;
}
