/*
 * Dialog button handler that clears showingTrackInfo whichever button was pressed, since the which
 * argument is ignored.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class ResetPlayingOnClick implements DialogInterface.OnClickListener {
   final Audio95475 activity;

   ResetPlayingOnClick(Audio95475 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
