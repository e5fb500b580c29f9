/*
 * Shows dialog 2 for an item using only its title and description, with the artist, album, year
 * and shoutcast fields emptied. First it removes dialog 3, clears infoTask and pendingItem, and
 * resets the scroll offset so the dialog opens at the top.
 */
package com.DraleRo.OumKalthoum;

final class Audio95419TrackReadyTask implements Runnable {
    final Audio95419 audio;
    final AudioItem item;

    Audio95419TrackReadyTask(Audio95419 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.infoTask = null;
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoUrl = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
