/*
 * When a metadata load finishes, swaps the loading dialog for the track-info dialog. Title and
 * description come from the item. Artist, album and year come from trackInfo, or are empty when it
 * is null, and the shoutcast field is always empty. It clears the task and item so a new lookup
 * can start, scrolls back to the top and opens dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCallback8 implements OnMetadataLoadedListener {
    final Audio95494 audio;
    final AudioItem item;

    TrackInfoCallback8(Audio95494 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        this.audio.trackInfoTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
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
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.trackInfoItem = null;
        this.audio.showDialog(2);
    }
}
