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
        // This path has no metadata, so only the title and label are filled and every other
        // track-info field is left empty.
        this.audio.removeDialog(3);
        Audio95494.access$5000(this.audio);
        Audio95494.access$5300(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoLabel = this.item.getDescription();
        Audio95494.access$4600(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
