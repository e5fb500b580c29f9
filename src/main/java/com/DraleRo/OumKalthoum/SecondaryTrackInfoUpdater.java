package com.DraleRo.OumKalthoum;

/**
 * Opens dialog 2 showing only the item's title and link. Artist, album, year and shoutcast are
 * always blank.
 */
final class SecondaryTrackInfoUpdater implements Runnable {

    final AudioItem item;
    final Audio95477 audio;

    SecondaryTrackInfoUpdater(Audio95477 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Audio95477.resetTrackInfo(audio);
        // Visibility is updated here before the fields are set and before showingTrackInfo is
        // true.
        Audio95477.updateTrackInfoVisibility(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoLink = item.getLink();
        Audio95477.refreshControls(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
