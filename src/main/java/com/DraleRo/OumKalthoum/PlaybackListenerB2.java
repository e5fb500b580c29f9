/*
 * Playback callbacks tied to one audio item. Error codes -3 and -1 store the error string in the
 * activity's lastBadHtml, and other codes are ignored. Metadata goes, together with the bound
 * item, to showTrackInfo.
 */
package com.DraleRo.OumKalthoum;

final class PlaybackListenerB2
  implements PlaybackListener2
{
  final Audio94058 activity;
  final AudioItem item;
  
  PlaybackListenerB2(Audio94058 paramAudio94058, AudioItem paramAudioItem)
  {
    this.activity = paramAudio94058;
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
      this.activity.lastBadHtml = paramString;
      break;
    default:
      break;
    }
  }
  
  @Override
  public final void onMetadata(TrackMetadata paramTrackMetadata)
  {
    this.activity.showTrackInfo(this.item, paramTrackMetadata);
  }
}
