/*
 * Follows the same flow as PlayerPlaylistInfoListener, but on Audio94048 using infoTask and
 * pendingInfoItem. Dialog 3 is closed, the fields are filled from the item and the loaded
 * TrackInfo, and dialog 2 opens scrolled to the top.
 */
package com.DraleRo.OumKalthoum;

final class PlayerPlaylistInfoListenerCopy implements OnMetadataLoadedListener {
    final Audio94048 player;
    final AudioItem item;

    PlayerPlaylistInfoListenerCopy(Audio94048 player2, AudioItem item2) {
        this.player = player2;
        this.item = item2;
    }

    @Override // com.DraleRo.OumKalthoum.OnMetadataLoadedListener
    public final void onMetadataLoaded(TrackInfo info) {
        this.player.removeDialog(3);
        this.player.infoTask = null;
        this.player.trackInfoTitle = this.item.getTitle();
        // With no TrackInfo, artist, album and year become empty strings, so the dialog can still
        // show the title and description.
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
        this.player.trackInfoDescription = this.item.getDescription();
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.pendingInfoItem = null;
        this.player.showDialog(2);
    }
}
