/*
 * Opens dialog 2 for one Audio95500 item without fetched metadata. It removes dialog 3, drops
 * infoTask and the pending item, and fills the title and description. It also blanks the artist,
 * album, year and shoutcast fields, resets the scroll position and sets trackInfoShowing.
 */
package com.DraleRo.OumKalthoum;

final class ShowTrackInfoTaskAlt
    implements Runnable
{
    final Audio95500 audio;
    final AudioItem item;

    ShowTrackInfoTaskAlt(Audio95500 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.infoTask = null;
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.trackInfoShowing = true;
        audio.showDialog(2);
    }
}
