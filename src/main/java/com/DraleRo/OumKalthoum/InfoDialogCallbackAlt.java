/*
 * Receives the result of a metadata lookup for one Audio95500 item and moves the activity from
 * dialog 3 to dialog 2. It clears infoTask and the pending item, fills the title and description
 * from the item, and sets artist, album and year from the result.
 */
package com.DraleRo.OumKalthoum;

final class InfoDialogCallbackAlt
    implements OnMetadataLoadedListener
{
    final Audio95500 audio;
    final AudioItem item;

    InfoDialogCallbackAlt(Audio95500 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        audio.removeDialog(3);
        audio.infoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens dialog 2, with artist, album and year set to empty strings.
        if (trackinfo != null)
        {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Each newly shown item starts scrolled to the top.
        audio.trackInfoScrollY = 0;
        audio.trackInfoShowing = true;
        audio.pendingItem = null;
        audio.showDialog(2);
    }
}
