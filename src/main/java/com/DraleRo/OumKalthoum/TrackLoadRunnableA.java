/*
 * Shows dialog 2 for an item without loaded info. It removes dialog 3, clears the task and pending
 * item, and fills the trackInfo fields as the load callback does for null info, taking only title
 * and description from the item.
 */
package com.DraleRo.OumKalthoum;

final class TrackLoadRunnableA
  implements Runnable
{
  final Audio94057 activity;
  final AudioItem item;
  
  TrackLoadRunnableA(Audio94057 paramAudio94057, AudioItem paramAudioItem)
  {
    this.activity = paramAudio94057;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.trackInfoTask = null;
    this.activity.pendingItem = null;
    this.activity.trackInfoTitle = this.item.getTitle();
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
