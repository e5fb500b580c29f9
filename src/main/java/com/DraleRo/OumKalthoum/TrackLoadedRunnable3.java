/*
 * Finishes a track lookup on Audio95418: removes dialog 3, stores the item and metadata through
 * setTrackInfo, scrolls the info to the top and marks it shown. It then opens dialog 2 and passes
 * the item's uri to isNewTrack.
 */
package com.DraleRo.OumKalthoum;

final class TrackLoadedRunnable3 implements Runnable {
  final Audio95418 audio;
  
  final AudioItem item;
  
  final TrackMetadata result;
  
  TrackLoadedRunnable3(Audio95418 paramAudio95418, AudioItem paramAudioItem, TrackMetadata paramTrackMetadata) {
    this.audio = paramAudio95418;
    this.item = paramAudioItem;
    this.result = paramTrackMetadata;
  }
  
  public final void run() {
    this.audio.removeDialog(3);
    this.audio.setTrackInfo(this.item, this.result);
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
    // The uri is checked only after the info dialog is up.
    this.audio.isNewTrack(this.item.getUri());
  }
}
