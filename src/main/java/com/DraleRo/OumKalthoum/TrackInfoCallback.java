package com.DraleRo.OumKalthoum;

// Track info listener for Audio95476
final class TrackInfoCallback implements OnMetadataLoadedListener {

    final AudioItem item;
    final Audio95476 audio;

    TrackInfoCallback(Audio95476 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * A null trackInfo still shows dialog 2, with only the title and link filled and artist, album
     * and year blank.
     */
    @Override
    public void onMetadataLoaded(TrackInfo trackInfo) {
        // Dialog 3 is removed and the fields are reset before being refilled.
        audio.removeDialog(3);
        Audio95476.resetTrackInfo(audio);
        audio.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoLink = item.getLink();
        Audio95476.refreshControls(audio);
        // OnCancelResetListener and OnClickResetListener are what clear this flag again.
        audio.showingTrackInfo = true;
        Audio95476.updateTrackInfoVisibility(audio);
        audio.showDialog(2);
    }
}
