/*
 * Turns the metadata loaded for the captured audio item into the owner's track info dialog. It
 * removes dialog 3, clears the info task and pending item through the helpers, fills the owner's
 * trackInfo fields, resets the scroll position and shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            OnMetadataLoadedListener, TrackInfo, Audio95413, AudioItem

final class TrackInfoCallbackB2
    implements OnMetadataLoadedListener
{

    final Audio95413 owner;
    final AudioItem currentItem;

    TrackInfoCallbackB2(Audio95413 audio95413, AudioItem audioitem)
    {
        owner = audio95413;
        currentItem = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        Audio95413.clearInfoTask(owner);
        owner.trackInfoTitle = currentItem.getTitle();
        // When trackinfo is null the dialog still appears, with artist, album and year blank and
        // the title and description taken from the item.
        if (trackinfo != null)
        {
            owner.trackInfoArtist = trackinfo.getArtist();
            owner.trackInfoAlbum = trackinfo.getAlbum();
            owner.trackInfoYear = trackinfo.getYear();
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // Shoutcast text is always blanked here, whether or not metadata was loaded.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = currentItem.getDescription();
        Audio95413.resetTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        Audio95413.clearPendingItem(owner);
        owner.showDialog(2);
    }
}
