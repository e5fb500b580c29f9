/*
 * Playback callbacks tied to one audio item. Error codes -3 and -1 store the error string in the
 * activity's lastHtml, and other codes are ignored. Metadata goes, together with the bound item,
 * to scheduleTrackInfo.
 */
package com.DraleRo.OumKalthoum;

final class PlaybackListenerA
  implements PlaybackListener2
{
  final Audio94057 activity;
  final AudioItem item;
  
  PlaybackListenerA(Audio94057 paramAudio94057, AudioItem paramAudioItem)
  {
    this.activity = paramAudio94057;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    String str = "onError: " + paramInt + " for: " + paramString;
    switch (paramInt)
    {
    case -3:
    case -1:
      this.activity.lastHtml = paramString;
      break;
    default:
      break;
    }
  }
  
  @Override
  public final void onMetadata(TrackMetadata paramTrackMetadata)
  {
    this.activity.scheduleTrackInfo(this.item, paramTrackMetadata);
  }
}
