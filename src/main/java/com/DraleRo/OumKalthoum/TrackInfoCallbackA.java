/*
 * Runs when metadata loading for one item ends: it closes dialog 3 and the refresh progress, fills
 * the activity's track-info fields, refreshes their views, saves the playback position and shows
 * dialog 2. Title and source always come from the item. A null info leaves artist, album and year
 * as empty strings, and the Shoutcast field is always blanked.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCallbackA implements OnMetadataLoadedListener {
    final Audio95502 player;
    final AudioItem item;

    TrackInfoCallbackA(Audio95502 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        this.player.removeDialog(3);
        Audio95502.hideRefreshProgress(this.player);

        this.player.trackInfoTitle = this.item.getTitle();
        if (info != null) {
            this.player.trackInfoArtist = info.getArtist();
            this.player.trackInfoAlbum = info.getAlbum();
            this.player.trackInfoYear = info.getYear();
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoSource = this.item.getDescription();
        Audio95502.updateTrackInfoViews(this.player);
        this.player.showingTrackInfo = true;
        Audio95502.savePlaybackPosition(this.player);
        this.player.showDialog(2);
    }
}
