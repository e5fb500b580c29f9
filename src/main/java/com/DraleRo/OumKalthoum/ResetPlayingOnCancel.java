/*
 * Dialog cancel handler that clears the activity's showingTrackInfo flag, the same effect
 * ResetPlayingOnClick has for a button press.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class ResetPlayingOnCancel implements DialogInterface.OnCancelListener {
   final Audio95475 activity;

   ResetPlayingOnCancel(Audio95475 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
