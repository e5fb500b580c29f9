/*
 * Listener for a finished tag read on one item that swaps the waiting dialog 3 for the track info
 * dialog 2. Every field is assigned on each call, so nothing from an earlier track survives, and
 * the shoutcast text is always blanked.
 */
package com.DraleRo.OumKalthoum;

final class Audio95482$TrackInfoListener implements OnMetadataLoadedListener {
    final Audio95482 activity;
    final AudioItem item;

    Audio95482$TrackInfoListener(Audio95482 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Title and description come from the item; artist, album and year from the tags, blank
     * without them.
     */
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.loadTask = null;
        activity.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            // Values from trackInfo are stored exactly as returned, so a getter that returns null
            // leaves that field null.
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        // The request is marked finished, with pendingItem cleared next, before showDialog(2)
        // opens the dialog.
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        activity.showDialog(2);
    }
}
