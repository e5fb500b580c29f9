/*
 * Receives loaded metadata for one playlist item and opens dialog 2 with it on the owning
 * activity. It removes dialog 3 and drops currentTask and pendingItem. It then fills the track
 * fields from the item and the TrackInfo and resets infoScrollY to the top.
 */
package com.DraleRo.OumKalthoum;

final class Audio95490DataLoadCallback
implements OnMetadataLoadedListener {
    final Audio95490 activity;
    final AudioItem item;

    Audio95490DataLoadCallback(Audio95490 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.currentTask = null;
        this.activity.trackTitle = this.item.getTitle();
        // A null TrackInfo still shows the dialog, with empty artist, album and year strings.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.getArtist();
            this.activity.trackAlbum = trackInfo.getAlbum();
            this.activity.trackYear = trackInfo.getYear();
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackYear = "";
        }
        this.activity.trackShoutcast = "";
        this.activity.trackDescription = this.item.getDescription();
        this.activity.infoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingItem = null;
        this.activity.showDialog(2);
    }
}
