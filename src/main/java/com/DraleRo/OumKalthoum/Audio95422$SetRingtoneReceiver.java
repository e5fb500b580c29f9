/*
 * Receiver for SetRingtoneService results. Audio95422 registers it in onStart and unregisters it
 * in onStop, and onReceive compares the broadcast action with the ringtone-set and error actions.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95422$SetRingtoneReceiver extends BroadcastReceiver
{
  final Audio95422 activity;

  public Audio95422$SetRingtoneReceiver(Audio95422 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
      "com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action);
  }
}
