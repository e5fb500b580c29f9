/*
 * Click listener for the info dialog's button on Audio94050: it only clears showingTrackInfo, so
 * the screen no longer records the dialog as showing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class ThreeDialogOkListener implements DialogInterface.OnClickListener {
  final Audio94050 activity;

  ThreeDialogOkListener(Audio94050 activity) { this.activity = activity; }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Any button clears the flag. which is ignored.
    activity.showingTrackInfo = false;
  }
}
