package com.DraleRo.OumKalthoum;

/**
 * Fills the track-info fields once metadata arrives, then shows dialog 2.
 */
final class InfoLoadListener implements OnMetadataLoadedListener {
    final Audio95415 audio;
    final AudioItem item;

    InfoLoadListener(Audio95415 audio, AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;

    }

    public final void onMetadataLoaded(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        audio.removeDialog(3);
        Audio95415.access$5000(audio);
        audio.trackInfoTitle = item.getTitle();
        if (trackinfo != null) {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoLink = item.getLink();
        Audio95415.access$4600(audio);
        // The flag is set before showDialog so dialog creation sees it as true.
        audio.showingTrackInfo = true;
        Audio95415.access$5300(audio);
        audio.showDialog(2);
    }
}
