/*
 * Receives loaded metadata for one item, fills the Audio95497 track-info fields from it, removes
 * dialog 3 and then shows dialog 2. Title and comment always come from the item, while artist,
 * album and year come from the metadata.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCallbackAlt2 implements OnMetadataLoadedListener {
    final Audio95497 audio;
    final AudioItem item;

    TrackInfoCallbackAlt2(Audio95497 audio95497, AudioItem audioItem) {
        this.audio = audio95497;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        Audio95497.resetTrackInfo(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result blanks artist, album and year instead of keeping earlier values. Shoutcast
        // is always blanked.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoComment = this.item.getDescription();
        Audio95497.refreshTrackInfoViews(this.audio);
        // The flag is set to true before the layout update and before dialog 2 is shown.
        this.audio.showingTrackInfo = true;
        Audio95497.updateTrackInfoLayout(this.audio);
        this.audio.showDialog(2);
    }
}
