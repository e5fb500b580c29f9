package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

  /**
   * Receiver for AudioCacheService messages.
   */
  public class Audio95486$AudioCacheServiceReceiver extends BroadcastReceiver
  {
    /*
     * (non-Javadoc)
     *
     * @see BroadcastReceiver#onReceive(Context, Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // cache messages need no handling here
    }

    /**
     * Back-reference to the screen; onReceive ignores every cache broadcast, so nothing reads this
     * field.
     */
    Audio95486 activity;
  }
