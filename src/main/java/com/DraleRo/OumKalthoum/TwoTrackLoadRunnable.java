package com.DraleRo.OumKalthoum;

final class TwoTrackLoadRunnable implements Runnable {
  final Audio94049 activity;
  final AudioItem item;
  final TrackMetadata result;

  TwoTrackLoadRunnable(Audio94049 activity, AudioItem item, TrackMetadata result) { this.activity = activity; this.item = item; this.result = result; }

  @Override
  public void run() {
    // Dialog 3 is removed before dialog 2 is shown. The track image is requested only after the
    // info dialog is up.
    activity.removeDialog(3);
    activity.doBindInfo(item, result);
    activity.doUpdateInfoHtml();
    activity.showingTrackInfo = true;
    activity.showDialog(2);
    activity.getTrackImage(item.getUri());
  }
}
