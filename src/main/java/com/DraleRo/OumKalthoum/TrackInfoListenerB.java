/*
 * Completes a track-info lookup for one item on Audio94041: it clears infoTask, fills the player's
 * track-info fields and opens the track-info dialog (2).
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoListenerB implements OnMetadataLoadedListener {
    final Audio94041 audioPlayer;
    final AudioItem item;

    TrackInfoListenerB(Audio94041 audio, AudioItem audioitem) {
        audioPlayer = audio;
        item = audioitem;
    }

    @Override
    public void onMetadataLoaded(TrackInfo trackInfo) {
        // Dialog 3 is removed before the fields change, so it never stays open behind the info
        // dialog.
        audioPlayer.removeDialog(3);
        audioPlayer.infoTask = null;
        audioPlayer.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings, but the dialog still
        // opens.
        if (trackInfo != null) {
            audioPlayer.trackInfoArtist = trackInfo.getArtist();
            audioPlayer.trackInfoAlbum = trackInfo.getAlbum();
            audioPlayer.trackInfoYear = trackInfo.getYear();
        } else {
            audioPlayer.trackInfoArtist = "";
            audioPlayer.trackInfoAlbum = "";
            audioPlayer.trackInfoYear = "";
        }
        audioPlayer.trackInfoShoutcast = "";
        audioPlayer.trackInfoDescription = item.getDescription();
        // The scroll offset is reset to 0 so the new dialog starts at the top, and the Shoutcast
        // field is always empty here.
        audioPlayer.trackInfoScrollY = 0;
        audioPlayer.showingTrackInfo = true;
        // trackInfoItem is cleared last, after the fields are filled, immediately before
        // showDialog.
        audioPlayer.trackInfoItem = null;
        audioPlayer.showDialog(2);
    }
}
