/*
 * Runnable that closes dialog 3 and refills the track fields with just the item's title and
 * description. It then sets showingTrackInfo and opens dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoRunnable4 implements Runnable {
    final Audio95492 audio;
    final AudioItem item;

    TrackInfoRunnable4(Audio95492 act, AudioItem item) {
        this.audio = act;
        this.item = item;
    }

    @Override
    public void run() {
        this.audio.removeDialog(3);
        Audio95492.resetTrackInfo(this.audio);
        Audio95492.hideTrackInfo(this.audio);
        this.audio.trackName = this.item.getTitle();
        // No TrackInfo is available here, so artist, album, year and lyrics are blanked.
        this.audio.artistName = "";
        this.audio.albumName = "";
        this.audio.yearText = "";
        this.audio.lyricsPath = "";
        this.audio.fileUrl = this.item.getDescription();
        Audio95492.refreshTrackDisplay(this.audio);
        // The flag is raised before the dialog opens; the ResetPlaying listeners clear it on click
        // or cancel.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
