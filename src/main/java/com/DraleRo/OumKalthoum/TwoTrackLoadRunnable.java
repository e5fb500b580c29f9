/*
 * Fills Audio94049's track info from loaded metadata for an item, resets the scroll position to
 * the top, then swaps dialog 3 for dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TwoTrackLoadRunnable implements Runnable {
  final Audio94049 activity;
  final AudioItem item;
  final TrackMetadata result;

  TwoTrackLoadRunnable(Audio94049 activity, AudioItem item, TrackMetadata result) { this.activity = activity; this.item = item; this.result = result; }

  @Override
  public void run() {
    // Dialog 3 is removed before dialog 2 is shown.
    activity.removeDialog(3);
    activity.setTrackInfo(item, result);
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
