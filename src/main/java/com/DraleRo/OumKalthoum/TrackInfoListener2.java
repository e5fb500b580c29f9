/*
 * Receives a metadata result for one item and fills the activity's track-info fields before
 * opening dialog 2. Title and description always come from the item. Artist, album and year come
 * from the result, or become empty strings when it is null.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoListener2 implements OnMetadataLoadedListener {
  final Audio95418 audio;
  
  final AudioItem item;
  
  TrackInfoListener2(Audio95418 paramAudio95418, AudioItem paramAudioItem) {
    this.audio = paramAudio95418;
    this.item = paramAudioItem;
  }
  
  public final void onMetadataLoaded(TrackInfo paramTrackInfo) {
    this.audio.removeDialog(3);
    this.audio.pendingItem = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    if (paramTrackInfo != null) {
      this.audio.trackInfoArtist = paramTrackInfo.getArtist();
      this.audio.trackInfoAlbum = paramTrackInfo.getAlbum();
      this.audio.trackInfoYear = paramTrackInfo.getYear();
    } else {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    } 
    // The shoutcast field is cleared in both cases.
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    // Scroll resets to 0 so the new info opens at the top.
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.metadataLoader = null;
    this.audio.showDialog(2);
  }
}
