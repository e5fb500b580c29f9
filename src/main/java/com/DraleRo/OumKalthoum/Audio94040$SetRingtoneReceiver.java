/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the activity,
 * which registers it in onStart and unregisters it in onStop.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94040$SetRingtoneReceiver extends BroadcastReceiver
{
  final Audio94040 activity;

  public Audio94040$SetRingtoneReceiver(Audio94040 activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action));
    else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action));
  }
}
