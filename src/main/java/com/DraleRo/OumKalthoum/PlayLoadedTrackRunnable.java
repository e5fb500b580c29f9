/*
 * Runnable that fills the track fields from the item alone, leaving artist, album, year and lyrics
 * empty, then refreshes the display and opens dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class PlayLoadedTrackRunnable implements Runnable {
    final Audio95493 audio;
    final AudioItem item;

    PlayLoadedTrackRunnable(Audio95493 paramAudio95493, AudioItem paramAudioItem) {
        this.audio = paramAudio95493;
        this.item = paramAudioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        // The fields are reset and hidden before being refilled, so no value from an earlier track
        // is left behind.
        this.audio.resetTrackInfo(this.audio);
        this.audio.hideTrackInfo(this.audio);
        this.audio.trackName = this.item.getTitle();
        this.audio.artistName = "";
        this.audio.albumName = "";
        this.audio.yearText = "";
        this.audio.lyricsPath = "";
        // The file URL comes from the item's description, not from its URI.
        this.audio.fileUrl = this.item.getDescription();
        this.audio.refreshTrackDisplay(this.audio);
        this.audio.playing = true;
        this.audio.showDialog(2);
    }
}
