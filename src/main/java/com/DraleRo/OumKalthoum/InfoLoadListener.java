/*
 * When metadata for the item arrives, closes dialog 3, clears the pending task and item, fills the
 * activity's track-info fields and opens dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class InfoLoadListener implements OnMetadataLoadedListener {
    final Audio95415 audio;
    final AudioItem item;

    InfoLoadListener(Audio95415 audio, AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;

    }

    public final void onMetadataLoaded(TrackInfo trackinfo) {
        audio.removeDialog(3);
        audio.infoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank.
        if (trackinfo != null) {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Shoutcast is always blank on this path, and the link comes from the item's description.
        audio.trackInfoShoutcast = "";
        audio.trackInfoLink = item.getDescription();
        // The scroll offset is reset to the top for the new track.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(2);
    }
}
