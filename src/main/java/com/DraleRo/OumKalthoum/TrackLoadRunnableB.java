/*
 * Shows dialog 2 for an item without fetched info. It removes dialog 3, clears metadataTask and
 * pendingItem, and takes only the title and description from the item, leaving the other track
 * fields empty.
 */
package com.DraleRo.OumKalthoum;

final class TrackLoadRunnableB
  implements Runnable
{
  final Audio94058 activity;
  final AudioItem item;
  
  TrackLoadRunnableB(Audio94058 paramAudio94058, AudioItem paramAudioItem)
  {
    this.activity = paramAudio94058;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.metadataTask = null;
    this.activity.pendingItem = null;
    this.activity.trackTitle = this.item.getTitle();
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackYear = "";
    this.activity.trackShoutcast = "";
    this.activity.trackDescription = this.item.getDescription();
    this.activity.scrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
