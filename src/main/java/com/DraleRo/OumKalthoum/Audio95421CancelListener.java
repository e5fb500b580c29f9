/*
 * Dialog cancel listener that resets the owner's showingTrackInfo flag when the dialog is
 * cancelled, for example by the back key.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95421CancelListener implements DialogInterface.OnCancelListener {
   final Audio95421 owner;

   Audio95421CancelListener(Audio95421 owner) {
      this.owner = owner;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      // Backing out of the info dialog clears the flag, as a button click does.
      this.owner.showingTrackInfo = false;
   }
}
