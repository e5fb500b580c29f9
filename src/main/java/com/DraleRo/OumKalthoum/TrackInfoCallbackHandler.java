/*
 * Callback that fills Audio95492's track fields from loaded TrackInfo for one item, refreshes the
 * display and opens dialog 2. It first closes dialog 3.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCallbackHandler implements OnMetadataLoadedListener {
    final Audio95492 audio;
    final AudioItem item;

    TrackInfoCallbackHandler(Audio95492 act, AudioItem item) {
        this.audio = act;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(TrackInfo localTrackInfo) {
        // Closing dialog 3 and resetting first keeps stale values from an earlier track out of the
        // new display.
        this.audio.removeDialog(3);
        Audio95492.resetTrackInfo(this.audio);
        this.audio.trackName = this.item.getTitle();
        // A null TrackInfo leaves artist, album and year empty, so the dialog still opens with the
        // title alone.
        if (localTrackInfo != null) {
            this.audio.artistName = localTrackInfo.getArtist();
            this.audio.albumName = localTrackInfo.getAlbum();
            this.audio.yearText = localTrackInfo.getYear();
        } else {
            this.audio.artistName = "";
            this.audio.albumName = "";
            this.audio.yearText = "";
        }
        // Lyrics path is always cleared, and the URL is taken from the item's description.
        this.audio.lyricsPath = "";
        this.audio.fileUrl = this.item.getDescription();
        Audio95492.refreshTrackDisplay(this.audio);
        // showingTrackInfo is set before dialog 2 is shown. Both reset listeners clear it again when that
        // dialog is dismissed.
        this.audio.showingTrackInfo = true;
        Audio95492.hideTrackInfo(this.audio);
        this.audio.showDialog(2);
    }
}
