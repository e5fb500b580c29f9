/*
 * On a failed track-info load, closes dialog 3 and shows a long toast.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TwoTrackInfoErrorRunnable implements Runnable {
  final Audio94049 activity;

  TwoTrackInfoErrorRunnable(Audio94049 activity) { this.activity = activity; }

  @Override
  public void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
