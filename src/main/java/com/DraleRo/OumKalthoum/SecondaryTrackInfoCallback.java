package com.DraleRo.OumKalthoum;

// Track info listener for Audio95477
final class SecondaryTrackInfoCallback implements OnMetadataLoadedListener {

    final AudioItem item;
    final Audio95477 audio;

    SecondaryTrackInfoCallback(Audio95477 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * A null trackInfo still opens dialog 2, with only title and link filled. Artist, album and
     * year stay blank.
     */
    @Override
    public void onMetadataLoaded(TrackInfo trackInfo) {
        // Dialog 3 is removed and all fields are reset before being refilled.
        audio.removeDialog(3);
        Audio95477.resetTrackInfo(audio);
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
        Audio95477.refreshControls(audio);
        // Cleared again only by the reset listeners when the dialog is cancelled or clicked.
        audio.showingTrackInfo = true;
        Audio95477.updateTrackInfoVisibility(audio);
        audio.showDialog(2);
    }
}
