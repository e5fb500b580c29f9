/*
 * Dialog click handler that, for any button, only clears the owner's showingTrackInfo flag, which
 * is set when dialog 2 opens.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class InfoClickListener implements DialogInterface.OnClickListener {
   final Audio95421 owner;

   InfoClickListener(Audio95421 owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.owner.showingTrackInfo = false;
   }
}
