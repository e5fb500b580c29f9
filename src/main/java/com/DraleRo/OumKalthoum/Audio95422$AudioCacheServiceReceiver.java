/*
 * Broadcast receiver that holds the Audio95422 activity in its activity field and reads that field
 * each time a broadcast arrives.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95422$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio95422 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Audio95422 owner = this.activity;
  }
}
