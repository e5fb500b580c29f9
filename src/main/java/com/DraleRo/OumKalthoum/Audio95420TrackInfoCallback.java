/*
 * Completion handler for a track info lookup. It removes dialog 3, clears the pending item and
 * task, fills the Audio95420 trackInfo fields from the item and the loaded info, resets the scroll
 * offset and then shows dialog 2. Every field is set before showDialog(2), so the dialog is built
 * from this item's values.
 */
package com.DraleRo.OumKalthoum;

final class Audio95420TrackInfoCallback implements OnMetadataLoadedListener {
    final Audio95420 audio;
    final AudioItem item;

    Audio95420TrackInfoCallback(Audio95420 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override // com.DraleRo.OumKalthoum.OnMetadataLoadedListener
    public final void onMetadataLoaded(TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null info still opens the dialog, with empty artist, album and year.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.infoTask = null;
        this.audio.showDialog(2);
    }
}
