/*
 * Broadcast receiver tied to an Audio95420 screen through its activity field; onReceive only reads
 * that field into a local.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95420$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Audio95420 activity;
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    Audio95420 localAudio95420 = this.activity;
  }
}
