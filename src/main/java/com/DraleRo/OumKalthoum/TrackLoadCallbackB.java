/*
 * Finishes a metadata load for one item. It removes dialog 3, clears metadataTask and pendingItem,
 * and fills the activity's track fields before showing dialog 2. Title and description come from
 * the item. Artist, album and year come from the info, or become empty strings when it is null.
 * Shoutcast is always emptied and scrollY reset to 0.
 */
package com.DraleRo.OumKalthoum;

final class TrackLoadCallbackB
  implements OnMetadataLoadedListener
{
  final Audio94058 activity;
  final AudioItem item;
  
  TrackLoadCallbackB(Audio94058 paramAudio94058, AudioItem paramAudioItem)
  {
    this.activity = paramAudio94058;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onMetadataLoaded(TrackInfo paramTrackInfo)
  {
    this.activity.removeDialog(3);
    this.activity.metadataTask = null;
    this.activity.trackTitle = this.item.getTitle();
    if (paramTrackInfo != null)
    {
      this.activity.trackArtist = paramTrackInfo.getArtist();
      this.activity.trackAlbum = paramTrackInfo.getAlbum();
      this.activity.trackYear = paramTrackInfo.getYear();
    }
    else
    {
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackYear = "";
    }
    this.activity.trackShoutcast = "";
    this.activity.trackDescription = this.item.getDescription();
    this.activity.scrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.pendingItem = null;
    this.activity.showDialog(2);
  }
}
