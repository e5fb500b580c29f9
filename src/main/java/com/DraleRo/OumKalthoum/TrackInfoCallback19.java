/*
 * Fills the activity's track info once metadata for one item has loaded, then swaps dialog 3 for
 * dialog 2. Title and description come from the item; artist, album and year come from the result,
 * or are blank when the result is null, and trackInfoScoutcast is always blank. metadataTask is
 * cleared first, so a later cancel of the dialog finds no task and does nothing.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCallback19 implements OnMetadataLoadedListener
{ 
    final Audio95414 audio;
    final AudioItem item;
    
    TrackInfoCallback19(Audio95414 activity, AudioItem itemIn)
    {
        audio = activity;
        item = itemIn;
    }
    
    @Override
    public void onMetadataLoaded(TrackInfo result)
    {
        audio.removeDialog(3);
        audio.metadataTask = null;

        // update track info strings
        audio.trackInfoTitle = item.getTitle();

        if(result != null) {
            // use new track information
            audio.trackInfoArtist = result.getArtist();
            audio.trackInfoAlbum = result.getAlbum();
            audio.trackInfoYear = result.getYear();
        } else {
            // leave strings blank
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        audio.trackInfoScoutcast = "";
        audio.trackInfoDescription = item.getDescription();

            
        audio.scrollY = 0;
        audio.showingTrackInfo = true;

        audio.pendingItem = null;
        audio.showDialog(2);
    }
}
