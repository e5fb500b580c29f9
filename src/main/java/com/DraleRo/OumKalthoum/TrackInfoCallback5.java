/*
 * Runs once metadata has loaded: it removes dialog 3, resets Audio95486's track info, fills the
 * fields from the item and the TrackInfo, refreshes the views, clears the task and shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCallback5 implements OnMetadataLoadedListener {
    final Audio95486 audio;

    final AudioItem item;

    TrackInfoCallback5(Audio95486 audio95486, AudioItem item)
    {

        super();


        this.audio = audio95486;
        this.item = item;

    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        this.audio.removeDialog(3);
        // The reset happens first, so the field assignments below are not overwritten.
        this.audio.resetTrackInfo();

        this.audio.trackInfoTitle = this.item.getTitle();

        // A null TrackInfo leaves artist, album and year as empty strings.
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

        this.audio.trackInfoShoutcast = "";
        // The item's description is stored in trackInfoLink.
        this.audio.trackInfoLink = this.item.getDescription();
        // Views are refreshed before dialog 2 is shown, so they hold the new values.
        this.audio.refreshTrackInfoViews();
        this.audio.showingTrackInfo = true;
        this.audio.clearTrackInfoTask();
        this.audio.showDialog(2);

    }
}
