/*
 * Opens dialog 2 using only the item's own title and description. All other track-info fields are
 * blank, and the pending load state is cleared.
 */
package com.DraleRo.OumKalthoum;

final class TwoTrackInfoRunnable implements Runnable {
  final Audio94049 activity;
  final AudioItem item;

  TwoTrackInfoRunnable(Audio94049 activity, AudioItem item) { this.activity = activity; this.item = item; }

  @Override
  public void run() {
    activity.removeDialog(3);
    activity.infoLoadTask = null;
    activity.trackInfoItem = null;

    activity.trackInfoTitle = item.getTitle();
    // Blanked so that values from a previously shown item do not carry over into this dialog.
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();

    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
