/*
 * Runs once metadata has loaded: it removes progress dialog 3, fills Audio95487's track-info
 * fields and shows dialog 2. Title and description come from the item; artist, album and year come
 * from the TrackInfo, or are empty when it is null.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCallback22 implements OnMetadataLoadedListener {
    final Audio95487 audio;

    final AudioItem item;

    TrackInfoCallback22(Audio95487 audio95487, AudioItem item)
    {

        super();


        this.audio = audio95487;
        this.item = item;

    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        this.audio.removeDialog(3);
        // Clearing the item and, further down, the task marks the fetch as finished.
        this.audio.gettingTrackInfoItem = null;

        this.audio.trackInfoTitle = this.item.getTitle();

        // A null TrackInfo gives three empty strings rather than nulls.
        if(trackinfo != null)
        {
            this.audio.trackInfoArtist = trackinfo.getArtist();
            this.audio.trackInfoAlbum = trackinfo.getAlbum();
            this.audio.trackInfoYear = trackinfo.getYear();

        } else
        {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }

        // The shoutcast field is cleared on every load, and the scroll offset is reset to the top.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.trackInfoTask = null;
        // The dialog is shown last, once every field has been set.
        this.audio.showDialog(2);

    }
}
