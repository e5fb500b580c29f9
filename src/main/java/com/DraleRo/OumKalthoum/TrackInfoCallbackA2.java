/*
 * Receives the loaded metadata for one audio item and opens the track info dialog. It removes
 * dialog 3, drops the finished info task and pending track, takes the title and location from the
 * item and the other fields from the metadata, resets the scroll offset and shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            OnMetadataLoadedListener, TrackInfo, Audio95412, AudioItem

final class TrackInfoCallbackA2
    implements OnMetadataLoadedListener
{

    final Audio95412 owner;
    final AudioItem currentItem;

    TrackInfoCallbackA2(Audio95412 audio95412, AudioItem audioitem)
    {
        owner = audio95412;
        currentItem = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        owner.infoTask = null;
        owner.trackInfoTitle = currentItem.getTitle();
        // Null metadata still opens the dialog, with empty artist, album and year, while the title
        // and location always come from the item.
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
        owner.trackInfoShoutcast = "";
        owner.trackInfoLocation = currentItem.getDescription();
        // Starting at 0 means ScrollToPositionA shows the new dialog from the top and not at a
        // previous track's offset.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.pendingTrack = null;
        owner.showDialog(2);
    }
}
