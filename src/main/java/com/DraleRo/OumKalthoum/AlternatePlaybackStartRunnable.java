/*
 * Switches the activity from dialog 3 to dialog 2: it stores the item and its metadata as track
 * info, resets trackInfoScrollY to the top and marks the info as showing before opening dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class AlternatePlaybackStartRunnable implements Runnable
{
    final Audio95415 audio;
    final AudioItem item;
    final TrackMetadata result;
    
    AlternatePlaybackStartRunnable(Audio95415 activity, AudioItem itemIn, TrackMetadata resultIn)
    {
        audio = activity;
        item = itemIn;
        result = resultIn;
    }
    
    @Override
    public void run()
    {
        audio.removeDialog(3);
        audio.setTrackInfo(item, result);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
