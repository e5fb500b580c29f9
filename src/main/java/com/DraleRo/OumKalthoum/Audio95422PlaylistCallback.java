/*
 * Receives the metadata result for one item. It removes dialog 3 and clears the pending item and
 * the info task. It then fills the activity's track-info fields, taking title and description from
 * the item and artist, album and year from the result, and shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class Audio95422PlaylistCallback
implements OnMetadataLoadedListener {
    final Audio95422 audio;
    final AudioItem item;

    Audio95422PlaylistCallback(Audio95422 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo result) {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with blank strings in place of artist, album and
        // year rather than nulls.
        if (result != null) {
            this.audio.trackInfoArtist = result.getArtist();
            this.audio.trackInfoAlbum = result.getAlbum();
            this.audio.trackInfoYear = result.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoMetadata = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // The scroll position restarts at the top for each newly shown item.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.infoTask = null;
        this.audio.showDialog(2);
    }
}
