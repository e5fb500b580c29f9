/*
 * Cancelling the track-info dialog clears showingTrackInfo, as the OK button does.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class TwoDismissListener implements DialogInterface.OnCancelListener {
  final Audio94049 activity;

  TwoDismissListener(Audio94049 activity) { this.activity = activity; }

  @Override
  public void onCancel(DialogInterface dialog) {
    activity.showingTrackInfo = false;
  }
}
