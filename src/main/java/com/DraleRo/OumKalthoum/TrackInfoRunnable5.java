/*
 * Opens the track-info dialog using only the item's title and description, with artist, album,
 * year and shoutcast set to empty. It also clears the pending task and item, scrolls back to the
 * top, and replaces dialog 3 with dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoRunnable5 implements Runnable {
    final Audio95494 audio;
    final AudioItem item;

    TrackInfoRunnable5(Audio95494 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.trackInfoTask = null;
        this.audio.trackInfoItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
