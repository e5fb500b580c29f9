/*
 * Audio94048 counterpart of ApplyPlaylistInfoRunnable. It removes dialog 3 and clears infoTask and
 * pendingInfoItem. It then fills the title and description from the AudioItem, leaves the other
 * fields blank, resets the scroll and opens dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class PlayerApplyPlaylistInfoRunnable implements Runnable {
    final Audio94048 player;
    final AudioItem item;

    PlayerApplyPlaylistInfoRunnable(Audio94048 player2, AudioItem item2) {
        this.player = player2;
        this.item = item2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.player.removeDialog(3);
        this.player.infoTask = null;
        this.player.pendingInfoItem = null;
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
