/*
 * Handles loaded metadata for one item fixed at construction. It closes dialog 3, copies the title
 * and description from the item and the artist, album and year from the metadata into the
 * activity's trackInfo fields, then marks the info as showing and opens dialog 2.
 */
package com.DraleRo.OumKalthoum;

/**
 * Fills the track-info fields from loaded metadata and opens dialog 2 in place of dialog 3.
 */
final class PlayerMetadataHandler implements OnMetadataLoadedListener {
    final AudioItem item;
    final Audio95428 activity;

    PlayerMetadataHandler(Audio95428 audio95428, AudioItem audioItem) {
        this.activity = audio95428;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        // Clears the previous track's fields first, so nothing carries over when metadata is
        // partial.
        this.activity.clearPendingItem();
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
        // The shoutcast field is always set to empty here, because this handler never reads it
        // from the metadata.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Fields must be set before the views are refreshed, or the dialog shows old values.
        this.activity.resetTrackInfoScrollY();
        this.activity.showingTrackInfo = true;
        this.activity.clearCurrentTask();
        this.activity.showDialog(2);
    }
}
