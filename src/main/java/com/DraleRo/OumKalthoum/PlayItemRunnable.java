package com.DraleRo.OumKalthoum;

/**
 * Runnable that fills in the track info for an item, shows the info dialog
 * after resetting its scroll position.
 */
final class PlayItemRunnable implements Runnable {

    final Audio94036 audio;
    final AudioItem item;
    final TrackMetadata result;

    PlayItemRunnable(Audio94036 audio, AudioItem item, TrackMetadata result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        // Track info is set before the views update.
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.result);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
