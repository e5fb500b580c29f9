/*
 * Receives loaded track info for one item. It closes dialog 3, fills Audio94049's track-info
 * fields and opens dialog 2. Title and description always come from the item; artist, album and
 * year come from the loaded info.
 */
package com.DraleRo.OumKalthoum;

final class TwoTrackInfoCallback implements OnMetadataLoadedListener {
  final Audio94049 activity;
  final AudioItem item;

  TwoTrackInfoCallback(Audio94049 activity, AudioItem item) { this.activity = activity; this.item = item; }

  @Override
  public void onMetadataLoaded(TrackInfo trackInfo) {
    activity.removeDialog(3);
    activity.infoLoadTask = null;
    
    activity.trackInfoTitle = item.getTitle();

    // If we got the track info back, then populate it
    if (trackInfo != null) {
      activity.trackInfoArtist = trackInfo.getArtist();
      activity.trackInfoAlbum = trackInfo.getAlbum();
      activity.trackInfoYear = trackInfo.getYear();
    } else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    // Clearing trackInfoItem and infoLoadTask marks that no load is outstanding.
    activity.trackInfoItem = null;
    activity.showDialog(2);
  }
}
