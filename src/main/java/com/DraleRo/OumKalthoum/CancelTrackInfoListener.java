/*
 * Cancel handler for the track-info wait. If a lookup task is running, it is cancelled with
 * interruption allowed, the pending item and task are cleared and dialog 3 is removed; otherwise
 * nothing happens.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelTrackInfoListener implements DialogInterface.OnCancelListener {
   final Audio95475 activity;

   CancelTrackInfoListener(Audio95475 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.infoTask != null) {
         this.activity.infoTask.cancel(true);
         this.activity.pendingItem = null;
         this.activity.infoTask = null;
         this.activity.removeDialog(3);
      }

   }
}
