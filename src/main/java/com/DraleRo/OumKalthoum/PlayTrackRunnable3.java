package com.DraleRo.OumKalthoum;

final class PlayTrackRunnable3 implements Runnable {
    final Audio95487 audio;

    final AudioItem item;

    final TrackMetadata trackInfo;

    PlayTrackRunnable3(Audio95487 audio95487, AudioItem item, TrackMetadata trackmetadata)
    {


        super();


        this.audio = audio95487;
        this.item = item;
        this.trackInfo = trackmetadata;

    }

	@Override
    public final void run() {

        // Applies the metadata and shows dialog 2 after dialog 3 is gone. The item's URI is then
        // checked against the last bad page; the playing track's title stays.
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.trackInfo);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.differsFromLastHtml(this.item.getUri());
    }

}
