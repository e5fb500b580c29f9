/*
 * OK button on the track-info dialog; it clears showingTrackInfo.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class TwoDialogOkListener implements DialogInterface.OnClickListener {
  final Audio94049 activity;

  TwoDialogOkListener(Audio94049 activity) { this.activity = activity; }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.showingTrackInfo = false;
  }
}
