package com.DraleRo.OumKalthoum;

/**
 * Fills the track-info fields from loaded metadata and opens dialog 2 in place of dialog 3.
 */
final class TrackCallback implements OnMetadataLoadedListener {
    final AudioItem item;
    final Audio95428 activity;

    TrackCallback(Audio95428 audio95428, AudioItem audioItem) {
        this.activity = audio95428;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        // Clears the previous track's fields first, so nothing carries over when metadata is
        // partial.
        Audio95428.resetTrackInfo(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoExtra = this.item.getDescription();
        // Fields must be set before the views are refreshed, or the dialog shows old values.
        Audio95428.refreshTrackViews(this.activity);
        this.activity.showingTrackInfo = true;
        Audio95428.resetLoadState(this.activity);
        this.activity.showDialog(2);
    }
}
