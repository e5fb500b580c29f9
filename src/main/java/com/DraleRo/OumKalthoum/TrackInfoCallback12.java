/*
 * Receives loaded metadata for one AudioItem and copies it into the Audio94035 track info fields.
 * It removes dialog 3, clears trackInfoTask and pendingItem, and shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

/**
 * Handles the result callback for track information retrieval.
 */
final class TrackInfoCallback12 implements OnMetadataLoadedListener {

    final Audio94035 audio;
    final AudioItem item;

    TrackInfoCallback12(Audio94035 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo result) {
        this.audio.removeDialog(3);

        this.audio.trackInfoTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year empty. Title and description always come
        // from the item, and the shoutcast field is always blanked.
        if (result != null) {
            this.audio.trackInfoArtist = result.getArtist();
            this.audio.trackInfoAlbum = result.getAlbum();
            this.audio.trackInfoYear = result.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();

        // Resets the saved scroll so the new info opens at the top.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.pendingItem = null;
        this.audio.showDialog(2);
    }
}
