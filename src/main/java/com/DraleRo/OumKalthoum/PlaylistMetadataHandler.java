/*
 * Receives the loaded TrackInfo for one item. It removes dialog 3, fills the activity's track-info
 * fields from the item and the TrackInfo, resets the scroll offset and opens dialog 2. A null
 * TrackInfo still opens the dialog, with empty artist, album and year.
 */
package com.DraleRo.OumKalthoum;

final class PlaylistMetadataHandler implements OnMetadataLoadedListener {
    final AudioItem item;
    final Audio95472 activity;

    PlaylistMetadataHandler(Audio95472 audio95472, AudioItem audioItem) {
        this.activity = audio95472;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.gettingTrackInfoItem = null;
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
        // The Shoutcast field is emptied on both branches, whatever the TrackInfo holds.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // After this, a cancel through PlaylistLoadCancelListener finds no task and does nothing.
        this.activity.activeTask = null;
        this.activity.showDialog(2);
    }
}
