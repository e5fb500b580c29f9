/*
 * Failure path for Audio94050's info load; unlike the success runnables it leaves infoLoadTask,
 * trackInfoItem and the track-info fields untouched.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class ThreeTrackInfoErrorRunnable implements Runnable {
  final Audio94050 activity;

  ThreeTrackInfoErrorRunnable(Audio94050 activity) { this.activity = activity; }

  @Override
  public void run() {
    // The wait dialog closes and a long toast appears. The info dialog is not opened.
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
