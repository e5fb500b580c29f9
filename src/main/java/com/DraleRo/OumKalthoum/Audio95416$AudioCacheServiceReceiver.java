/*
 * Broadcast receiver holding a reference to the Audio95416 activity; on receipt it only reads that
 * reference and changes no state.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95416$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio95416 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    Audio95416 audio = this.activity;
  }
}
