/*
 * Finishes a track info load for one item. It removes dialog 3, clears the task reference and
 * pending item, and fills the activity's trackInfo fields before showing dialog 2. Title and
 * description always come from the item. Artist, album and year come from the loaded info, or
 * become empty strings when it is null. Shoutcast is always emptied and the scroll offset reset to
 * 0.
 */
package com.DraleRo.OumKalthoum;

final class TrackLoadCallbackA
  implements OnMetadataLoadedListener
{
  final Audio94057 activity;
  final AudioItem item;
  
  TrackLoadCallbackA(Audio94057 paramAudio94057, AudioItem paramAudioItem)
  {
    this.activity = paramAudio94057;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onMetadataLoaded(TrackInfo paramTrackInfo)
  {
    this.activity.removeDialog(3);
    this.activity.trackInfoTask = null;
    this.activity.trackInfoTitle = this.item.getTitle();
    if (paramTrackInfo != null)
    {
      this.activity.trackInfoArtist = paramTrackInfo.getArtist();
      this.activity.trackInfoAlbum = paramTrackInfo.getAlbum();
      this.activity.trackInfoYear = paramTrackInfo.getYear();
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.pendingItem = null;
    this.activity.showDialog(2);
  }
}
