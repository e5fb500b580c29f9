package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Its activity field is not assigned in this class.
 */
public class Audio94040$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio94040 activity;

  public void onReceive(Context context, Intent intent)
  {
    // Cache service broadcasts need no handling here.
  }
}
