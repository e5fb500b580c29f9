/*
 * Replaces dialog 3 with dialog 2 for one item: stores the item and its metadata as track info,
 * resets scrollY to 0 so the info opens at the top, and marks it showing first.
 */
package com.DraleRo.OumKalthoum;

// used by Audio activity
final class PlaybackStartRunnable4 implements Runnable
{
    final Audio95414 audio;
    final AudioItem item;
    final TrackMetadata result;
    
    PlaybackStartRunnable4(Audio95414 audio95414, AudioItem audioitem, TrackMetadata trackinfo)
    {
        audio = audio95414;
        item = audioitem;
        result = trackinfo;
    }
    
    @Override
    public void run()
    {
        audio.removeDialog(3);
        audio.setTrackInfo(item, result);
        audio.scrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
