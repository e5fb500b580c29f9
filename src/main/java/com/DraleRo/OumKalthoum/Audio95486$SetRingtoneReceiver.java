/*
 * Audio95486 registers this receiver in onStart and unregisters it in onStop to hear
 * SetRingtoneService results. It holds a reference to that screen but reads nothing beyond each
 * broadcast's action.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Both RINGTONE_SET and ERROR broadcasts arrive here, but neither outcome changes anything on the
 * screen.
 */
public class Audio95486$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio95486 activity;

    public Audio95486$SetRingtoneReceiver(Audio95486 activity) {
      super();
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!"com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action);
      }
    }
  }
