/*
 * Handles a failed track-info lookup by removing dialog 3 and showing a long toast with the
 * unable_to_get_track_info text; infoTask and pendingItem keep their values.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
   final Audio95475 activity;

   TrackInfoErrorToast(Audio95475 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
