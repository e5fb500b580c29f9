package com.DraleRo.OumKalthoum;

/**
 * Opens the track-info dialog with only the title and URL. The other fields are blanked.
 */
final class Audio95420TrackReadyTask implements Runnable {
    final Audio95420 audio;
    final AudioItem item;

    Audio95420TrackReadyTask(Audio95420 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.clearTrackInfo();
        // The view is reset before filling here, while the metadata callback resets after
        // refreshing.
        this.audio.resetTrackInfoView();
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoUrl = this.item.getUrl();
        this.audio.refreshTrackInfo();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
