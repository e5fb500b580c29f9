package com.DraleRo.OumKalthoum;

final class ThreeTrackLoadRunnable implements Runnable {
  final Audio94050 activity;
  final AudioItem item;
  final TrackMetadata result;

  ThreeTrackLoadRunnable(Audio94050 activity, AudioItem item, TrackMetadata result) { this.activity = activity; this.item = item; this.result = result; }

  @Override
  public void run() {
    // Dialog 3 goes away before dialog 2 opens. The image fetch starts once the dialog is showing.
    activity.removeDialog(3);
    activity.doBindInfo(item, result);
    activity.doUpdateInfoHtml();
    activity.showingTrackInfo = true;
    activity.showDialog(2);
    activity.getTrackImage(item.getId());
  }
}
