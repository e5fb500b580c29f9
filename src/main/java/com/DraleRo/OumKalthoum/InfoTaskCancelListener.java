/*
 * When the dialog is cancelled, this cancels the owner's info task with interruption, drops the
 * task and its pending item, and removes dialog 3. With no task set, it does nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class InfoTaskCancelListener implements DialogInterface.OnCancelListener {
   final Audio95421 owner;

   InfoTaskCancelListener(Audio95421 owner) {
      this.owner = owner;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if (this.owner.infoTask != null) {
         this.owner.infoTask.cancel(true);
         this.owner.infoTask = null;
         this.owner.pendingItem = null;
         this.owner.removeDialog(3);
      }

   }
}
