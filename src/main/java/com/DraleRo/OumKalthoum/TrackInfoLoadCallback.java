/*
 * Callback that fills Audio95493's track fields from loaded TrackInfo for one item, then refreshes
 * the display and opens dialog 2 with playing set.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoLoadCallback implements OnMetadataLoadedListener {
    final Audio95493 audio;
    final AudioItem item;

    TrackInfoLoadCallback(Audio95493 paramAudio95493, AudioItem paramAudioItem) {
        this.audio = paramAudio95493;
        this.item = paramAudioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo paramTrackInfo) {
        this.audio.removeDialog(3);
        this.audio.resetTrackInfo(this.audio);
        this.audio.trackName = this.item.getTitle();
        // With no TrackInfo, artist, album and year become empty strings, and the title alone is
        // shown.
        if (paramTrackInfo != null) {
            this.audio.artistName = paramTrackInfo.getArtist();
            this.audio.albumName = paramTrackInfo.getAlbum();
            this.audio.yearText = paramTrackInfo.getYear();
        } else {
            this.audio.artistName = "";
            this.audio.albumName = "";
            this.audio.yearText = "";
        }
        this.audio.lyricsPath = "";
        this.audio.fileUrl = this.item.getDescription();
        this.audio.refreshTrackDisplay(this.audio);
        // Set before showDialog(2); the ResetFlag listeners clear it when that dialog is clicked
        // or cancelled.
        this.audio.playing = true;
        this.audio.hideTrackInfo(this.audio);
        this.audio.showDialog(2);
    }
}
