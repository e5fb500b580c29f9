/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched. Because it
 * touches the UI, it is posted as a Runnable.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
   final Audio95421 owner;

   ErrorToastRunnable(Audio95421 owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.removeDialog(3);
      Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
