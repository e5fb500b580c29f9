/*
 * Relays a finished metadata load for one item to the activity through postTrackInfo. On error
 * codes -3 and -1 it keeps the returned html in audio.lastBad7Html; other codes leave it alone.
 */
package com.DraleRo.OumKalthoum;

final class PlaybackLoadListener implements PlaybackListener2
{
    final Audio95414 audio;
    final AudioItem item;
    
    PlaybackLoadListener(Audio95414 activity, AudioItem itemIn)
    {
        audio = activity;
        item = itemIn;
    }
  
    @Override
    public void onMetadata(TrackMetadata result)
    {
        audio.postTrackInfo(item, result);
    }
  
    @Override
    public void onError(String html, int error)
    {
        String errMsg = "onError: " + error + " for: " + html;

        // keep the html for the error codes -3 and -1
        switch(error) {
                case -3:
                case -1:
                    // A later error with either code overwrites the stored html.
                    audio.lastBad7Html = html;
                    break;

                default:
                    break;
            }
    }
}
