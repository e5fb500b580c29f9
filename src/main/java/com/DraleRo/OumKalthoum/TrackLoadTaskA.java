/*
 * Opens the track info dialog for the captured item without any metadata. Only the title and
 * location come from the item, and artist, album, year and shoutcast are blanked. Before showing
 * dialog 2 it removes dialog 3, clears the info task and pending track, resets the scroll offset
 * and sets showingTrackInfo.
 */
package com.DraleRo.OumKalthoum;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            Audio95412, AudioItem

final class TrackLoadTaskA
    implements Runnable
{

    final Audio95412 owner;
    final AudioItem currentItem;

    TrackLoadTaskA(Audio95412 audio95412, AudioItem audioitem)
    {
        owner = audio95412;
        currentItem = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        owner.infoTask = null;
        owner.pendingTrack = null;
        owner.trackInfoTitle = currentItem.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoLocation = currentItem.getDescription();
        // Zero makes ScrollToPositionA open the view at its top.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
