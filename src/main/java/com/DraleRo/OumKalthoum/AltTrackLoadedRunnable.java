/*
 * Finishes a track lookup: removes dialog 3, stores the item and metadata through setTrackInfo,
 * resets the info scroll to the top, marks the info as showing and opens dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class AltTrackLoadedRunnable implements Runnable {
  final Audio95419 audio;
  
  final AudioItem item;
  
  final TrackMetadata result;
  
  AltTrackLoadedRunnable(Audio95419 paramAudio95419, AudioItem paramAudioItem, TrackMetadata paramTrackMetadata) {
    this.audio = paramAudio95419;
    this.item = paramAudioItem;
    this.result = paramTrackMetadata;
  }
  
  public final void run() {
    this.audio.removeDialog(3);
    this.audio.setTrackInfo(this.item, this.result);
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
