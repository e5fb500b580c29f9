package com.DraleRo.OumKalthoum;

/*
 * Shows the track info dialog with only the title and URL filled in.
 */
final class TrackInfoRunnable implements Runnable {
    /**
     * Used when no tag data is available: artist, album, year and shoutcast are cleared so the
     * previous track's values are not shown.
     */
    final AudioItem item;
    final Audio95485 audio;
    
    TrackInfoRunnable(final Audio95485 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio95485.access$5000(this.audio);
        Audio95485.access$5300(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoUrl = this.item.getUri();
        Audio95485.access$4600(this.audio);
        // Set before showDialog so the flag is true while dialog 2 is created.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
