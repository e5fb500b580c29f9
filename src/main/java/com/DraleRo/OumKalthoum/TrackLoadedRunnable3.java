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
    // Dialog 3 is removed before dialog 2 opens with the new fields.
    this.audio.removeDialog(3);
    Audio95418.showMetadata(this.audio, this.item, this.result);
    Audio95418.updateInfoViews(this.audio);
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
    // The further load for this id starts only after the info dialog is up.
    Audio95418.loadMetadata(this.audio, this.item.getId());
  }
}
