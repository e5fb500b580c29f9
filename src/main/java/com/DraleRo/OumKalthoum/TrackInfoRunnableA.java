/*
 * Shows track info for an item without loaded metadata. After closing dialog 3, hiding progress
 * and saving the position, it fills only title and source from the item and blanks artist, album,
 * year and Shoutcast before dialog 2 opens.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoRunnableA implements Runnable {
    final Audio95502 player;
    final AudioItem item;

    TrackInfoRunnableA(Audio95502 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audio95502.hideRefreshProgress(this.player);
        Audio95502.savePlaybackPosition(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoSource = this.item.getDescription();
        Audio95502.updateTrackInfoViews(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
