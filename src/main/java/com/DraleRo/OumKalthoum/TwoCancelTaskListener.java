/*
 * When the track-info progress dialog is cancelled, cancels the outstanding info load and clears
 * its state, then removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class TwoCancelTaskListener implements DialogInterface.OnCancelListener {
  final Audio94049 activity;

  TwoCancelTaskListener(Audio94049 activity) { this.activity = activity; }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Does nothing when no info load is outstanding.
    if (activity.infoLoadTask != null) {
      activity.infoLoadTask.cancel(true);
      activity.trackInfoItem = null;
      activity.infoLoadTask = null;
      activity.removeDialog(3);
    }
  }
}
