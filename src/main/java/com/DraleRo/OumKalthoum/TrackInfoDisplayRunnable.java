/*
 * Shows track info for one item without metadata: closes dialog 3, clears the task and pending
 * item, takes title and description from the item, blanks the other fields and opens dialog 2
 * scrolled to the top.
 */
package com.DraleRo.OumKalthoum;

// used by Audio activity
final class TrackInfoDisplayRunnable implements Runnable
{
    final Audio95414 audio;
    final AudioItem item;
    
    TrackInfoDisplayRunnable(Audio95414 audio95414, AudioItem item95414)
    {
        audio = audio95414;
        item = item95414;
    }

    @Override
    public void run()
    {
        audio.removeDialog(3);
        audio.metadataTask = null;
        audio.pendingItem = null;

        audio.trackInfoTitle = item.getTitle();

        // leave strings blank
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoScoutcast = "";

        audio.trackInfoDescription = item.getDescription();

        audio.scrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
