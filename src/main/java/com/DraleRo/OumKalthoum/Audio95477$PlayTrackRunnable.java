/*
 * Swaps the fetch dialog 3 for track-info dialog 2 once metadata is ready. It fills the info from
 * the item and its metadata, resets the scroll position to the top and sets showingTrackInfo. It
 * then calls isNewTrackHtml with the item's uri.
 */
package com.DraleRo.OumKalthoum;

/**
 * Shows track info using the given metadata and opens dialog 2. The url is then checked.
 */
final class Audio95477$PlayTrackRunnable implements Runnable {

    final AudioItem item;
    final TrackMetadata callback;
    final Audio95477 audio;

    Audio95477$PlayTrackRunnable(Audio95477 audio, AudioItem item, TrackMetadata callback) {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        audio.fillTrackInfo(item, callback);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.isNewTrackHtml(item.getUri());
    }
}
