/*
 * Broadcast receiver holding an Audio94047 reference; on receipt it copies that reference into a
 * local and does nothing further with it.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94047$AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio94047 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    Audio94047 activity = this.activity;
  }
}
