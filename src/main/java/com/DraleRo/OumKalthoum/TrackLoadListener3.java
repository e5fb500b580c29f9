/*
 * Passes loaded metadata for its item to showMetadata and handles load errors by code.
 */
package com.DraleRo.OumKalthoum;

final class TrackLoadListener3 implements PlaybackListener2 {
  final Audio95418 audio;
  
  final AudioItem item;
  
  TrackLoadListener3(Audio95418 paramAudio95418, AudioItem paramAudioItem) {
    this.audio = paramAudio95418;
    this.item = paramAudioItem;
  }
  
  public final void onMetadata(TrackMetadata paramTrackMetadata) {
    this.audio.showMetadata(this.item, paramTrackMetadata);
  }
  
  public final void onError(String paramString, int paramInt) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("onError: ");
    stringBuilder.append(paramInt);
    stringBuilder.append(" for: ");
    stringBuilder.append(paramString);
    // Only codes -1 and -3 store the string in lastHtml; onError(s, -3) sets lastHtml to s, while
    // onError(s, -2) returns and leaves it unchanged.
    switch (paramInt) {
      default:
        return;
      case -3:
      case -1:
        break;
    } 
    this.audio.lastHtml = paramString;
    return;
  }
}
