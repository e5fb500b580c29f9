/*
 * When metadata arrives, closes dialog 3, drops fetchTask and pendingItem, and copies title and
 * link from the item and artist, album and year from trackInfo into the activity's fields, then
 * opens dialog 2.
 */
package com.DraleRo.OumKalthoum;

// Track info listener for Audio95476
final class TrackInfoCallback implements OnMetadataLoadedListener {

    final AudioItem item;
    final Audio95476 audio;

    TrackInfoCallback(Audio95476 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.fetchTask = null;
        audio.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            // A null trackInfo still opens the dialog, with blank artist, album and year.
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoLink = item.getDescription();
        // Reset to 0 so the new info opens scrolled to the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingItem = null;
        audio.showDialog(2);
    }
}
