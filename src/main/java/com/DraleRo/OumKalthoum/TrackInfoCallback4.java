package com.DraleRo.OumKalthoum;

/*
 * Fills in the track info fields from the loaded metadata and shows the track
 * info dialog.
 */
final class TrackInfoCallback4 implements OnMetadataLoadedListener {
    final Audio95485 audio;
    final AudioItem item;
    
    TrackInfoCallback4(final Audio95485 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final TrackInfo trackInfo) {
        /*
         * Remove the old dialog prompting the user to wait for the load
         * operation, then display the new information.
         */
        this.audio.removeDialog(3);
        Audio95485.access$5000(this.audio);
        // Title and URL always come from the item, never from the tags.
        this.audio.trackInfoTitle = this.item.getTitle();
        /*
         * Update the internal structure with data from the tags, or empty
         * values if nothing was found.
         */
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            // Empty strings overwrite the previous track's values, so stale artist, album or year
            // never appear.
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // Cleared on every load, as no shoutcast data comes from the tags.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoUrl = this.item.getUri();
        Audio95485.access$4600(this.audio);
        // Set before showDialog so dialog 2 is built with the flag already true.
        this.audio.showingTrackInfo = true;
        Audio95485.access$5300(this.audio);
        this.audio.showDialog(2);
    }
}
