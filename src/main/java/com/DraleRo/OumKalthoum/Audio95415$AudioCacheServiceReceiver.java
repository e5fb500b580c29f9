/*
 * Broadcast receiver that holds a package-visible Audio95415 reference; it has no constructor, so
 * the field stays null until it is assigned directly.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver tied to an Audio95415 activity.
 */
public class Audio95415$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio95415 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    Audio95415 audio = this.activity;
  }
}
