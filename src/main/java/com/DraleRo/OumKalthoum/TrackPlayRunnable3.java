package com.DraleRo.OumKalthoum;

final class TrackPlayRunnable3
  implements Runnable
{
  final Audio94058 activity;
  final AudioItem item;
  final TrackMetadata metadata;
  
  TrackPlayRunnable3(Audio94058 paramAudio94058, AudioItem paramAudioItem, TrackMetadata paramTrackMetadata)
  {
    this.activity = paramAudio94058;
    this.item = paramAudioItem;
    this.metadata = paramTrackMetadata;
  }
  
  @Override
  public final void run()
  {
    // Replaces dialog 3 with info dialog 2 for this item, then checks the item's URI against the
    // last bad page; the playing track's title stays.
    this.activity.removeDialog(3);
    this.activity.setTrackInfo(this.item, this.metadata);
    this.activity.scrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    this.activity.hasNewHtml(this.item.getUri());
  }
}
