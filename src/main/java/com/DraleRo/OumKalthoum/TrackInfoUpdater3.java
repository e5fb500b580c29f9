/*
 * Shows track info from the item alone: removes dialog 3 and clears the pending item and loader.
 * It takes title and description from the item, blanks artist, album, year and shoutcast, resets
 * the scroll and opens dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoUpdater3 implements Runnable {
  final Audio95418 audio;
  
  final AudioItem item;
  
  TrackInfoUpdater3(Audio95418 paramAudio95418, AudioItem paramAudioItem) {
    this.audio = paramAudio95418;
    this.item = paramAudioItem;
  }
  
  public final void run() {
    this.audio.removeDialog(3);
    this.audio.pendingItem = null;
    this.audio.metadataLoader = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
