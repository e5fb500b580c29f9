/*
 * Receives loaded metadata for one playlist item and opens dialog 2 with it on the owning
 * activity. It removes dialog 3 and drops the activity's trackInfoTask and pendingItem. It then
 * fills the trackInfo fields from the item and the TrackInfo and resets the scroll position to the
 * top.
 */
package com.DraleRo.OumKalthoum;

final class Audio95489DataLoadCallback
implements OnMetadataLoadedListener {
    final Audio95489 activity;
    final AudioItem item;

    Audio95489DataLoadCallback(Audio95489 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null TrackInfo still shows the dialog, with empty artist, album and year strings.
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
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingItem = null;
        this.activity.showDialog(2);
    }
}
