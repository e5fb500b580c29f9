/*
 * Playback callback for one Audio94050 screen and one item: metadata goes to showTrackInfoLater
 * for that item, and codes -1 and -3 record the failing URL in lastHtml.
 */
package com.DraleRo.OumKalthoum;

final class ThreePlaybackListener implements PlaybackListener2 {
  final Audio94050 activity;
  final AudioItem item;

  ThreePlaybackListener(Audio94050 activity, AudioItem item) { this.activity = activity; this.item = item; }

  @Override
  public void onError(String mp3Url, int errorCode) {
    String errorText = "onError: " + errorCode + " for: " + mp3Url;

    // Codes -3 and -1 store the failing URL in lastHtml. All other codes leave the activity
    // untouched.
    switch (errorCode) {
      case -3:
      case -1:
        // Each such error replaces any URL stored by an earlier one.
        activity.lastHtml = mp3Url;
        break;
      default:
        break;
    }
  }

  @Override
  public void onMetadata(TrackMetadata results) {
    // Results are applied to the item this listener was created for.
    activity.showTrackInfoLater(item, results);
  }
}
