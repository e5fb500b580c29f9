/*
 * Applies loaded tag info for one AudioItem to Audio95477's track info fields, then opens dialog 2
 * in place of dialog 3. Title and description always come from the item, artist, album and year
 * from the loaded info, and the shoutcast text and scroll offset are reset. The lookup state on
 * the activity is cleared along the way.
 */
package com.DraleRo.OumKalthoum;

// Track info listener for Audio95477
final class Audio95477$SecondaryTrackInfoCallback implements OnMetadataLoadedListener {

    final AudioItem item;
    final Audio95477 audio;

    Audio95477$SecondaryTrackInfoCallback(Audio95477 audio, AudioItem item) {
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
        // Both trackBeingFetched here and fetchTask below end up null, so the activity no longer
        // holds a lookup in progress once the dialog opens.
        audio.trackBeingFetched = null;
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
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        // Cleared again only by the reset listeners when the dialog is cancelled or clicked.
        audio.showingTrackInfo = true;
        audio.fetchTask = null;
        audio.showDialog(2);
    }
}
