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
        this.audio.m_PendingTask = null;
        // Title and URL always come from the item, never from the tags.
        this.audio.m_TrackInfoTitle = this.item.getTitle();
        /*
         * Update the internal structure with data from the tags, or empty
         * values if nothing was found.
         */
        if (trackInfo != null) {
            this.audio.m_TrackInfoArtist = trackInfo.getArtist();
            this.audio.m_TrackInfoAlbum = trackInfo.getAlbum();
            this.audio.m_TrackInfoYear = trackInfo.getYear();
        } else {
            // Empty strings overwrite the previous track's values, so stale artist, album or year
            // never appear.
            this.audio.m_TrackInfoArtist = "";
            this.audio.m_TrackInfoAlbum = "";
            this.audio.m_TrackInfoYear = "";
        }
        // Cleared on every load, as no shoutcast data comes from the tags.
        this.audio.m_TrackInfoShoutcast = "";
        this.audio.m_TrackInfoDescription = this.item.getDescription();
        this.audio.m_TrackInfoScrollY = 0;
        // Set before showDialog so dialog 2 is built with the flag already true.
        this.audio.m_ShowingTrackInfo = true;
        this.audio.m_PendingItem = null;
        this.audio.showDialog(2);
    }
}
