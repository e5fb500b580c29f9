/*
 * Shows Audio95487's track-info dialog built from the item alone: it removes dialog 3, ends the
 * fetch, sets title and description, blanks artist, album, year and shoutcast, and shows dialog 2
 * scrolled to the top.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoRunnable22 implements Runnable {
    final Audio95487 audio;

    final AudioItem item;

    TrackInfoRunnable22(Audio95487 audio95487, AudioItem item)
    {
        super();

        this.audio = audio95487;
        this.item = item;
    }

    @Override
    public final void run()
    {
        this.audio.removeDialog(3);
        // Nulling the item and the task marks the fetch as done.
        this.audio.gettingTrackInfoItem = null;
        this.audio.trackInfoTask = null;

        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // Shown last, once the fields and the zero scroll offset are in place.
        this.audio.showDialog(2);

    }
}
