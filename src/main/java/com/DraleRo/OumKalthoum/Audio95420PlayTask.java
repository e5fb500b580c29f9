package com.DraleRo.OumKalthoum;

/**
 * Applies loaded metadata, shows dialog 2, then checks the item's uri.
 */
final class Audio95420PlayTask implements Runnable {
    final Audio95420 audio;
    final AudioItem item;
    final TrackMetadata track;

    Audio95420PlayTask(Audio95420 audio, AudioItem item, TrackMetadata track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.track);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        // The uri is checked only after the dialog is already showing.
        this.audio.isNewTrack(this.item.getUri());
    }
}
