/*
 * Shows loaded metadata for an item in Audio94050 by storing it in the activity, resetting the
 * saved scroll position to the top and opening dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class ThreeTrackLoadRunnable implements Runnable {
  final Audio94050 activity;
  final AudioItem item;
  final TrackMetadata result;

  ThreeTrackLoadRunnable(Audio94050 activity, AudioItem item, TrackMetadata result) { this.activity = activity; this.item = item; this.result = result; }

  @Override
  public void run() {
    // Dialog 3 goes away before dialog 2 opens.
    activity.removeDialog(3);
    activity.setTrackInfo(item, result);
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
