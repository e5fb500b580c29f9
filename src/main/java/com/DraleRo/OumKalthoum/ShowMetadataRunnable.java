package com.DraleRo.OumKalthoum;

final class ShowMetadataRunnable
implements Runnable {
    final Audio95423 audio;
    final AudioItem item;
    final TrackMetadata result;

    ShowMetadataRunnable(Audio95423 audio, AudioItem item, TrackMetadata result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    /**
     * Shows dialog 2 with the metadata already in hand. loadTrackInfo for the url is called only
     * after the dialog is requested.
     */
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.showMetadata(this.item, this.result);
        this.audio.refreshTrackInfoViews();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.loadTrackInfo(this.item.getUrl());
    }
}
