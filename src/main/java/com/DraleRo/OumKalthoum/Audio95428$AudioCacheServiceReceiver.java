/*
 * Accepts any broadcast and does nothing with it; onReceive reads neither the intent nor the
 * activity field.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95428$AudioCacheServiceReceiver extends BroadcastReceiver
   {
      Audio95428 activity;
      
      @Override
      public void onReceive(Context context, Intent intent)
      {
         // Cache events need no handling here.
      }
   }
