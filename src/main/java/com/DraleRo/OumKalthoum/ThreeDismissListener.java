/*
 * Cancel listener for Audio94050's info dialog; the back key cancels the dialog, and
 * showingTrackInfo then becomes false.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class ThreeDismissListener implements DialogInterface.OnCancelListener {
  final Audio94050 activity;

  ThreeDismissListener(Audio94050 activity) { this.activity = activity; }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Cancelling the info dialog clears the flag, as the button does.
    activity.showingTrackInfo = false;
  }
}
