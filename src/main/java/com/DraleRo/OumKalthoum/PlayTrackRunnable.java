package com.DraleRo.OumKalthoum;

/**
 * Shows track info using the given metadata and opens dialog 2. The title is then set from
 * item.getKey(), not getTitle().
 */
final class PlayTrackRunnable implements Runnable {

    final AudioItem item;
    final TrackMetadata callback;
    final Audio95477 audio;

    PlayTrackRunnable(Audio95477 audio, AudioItem item, TrackMetadata callback) {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Audio95477.showTrackInfo(audio, item, callback);
        Audio95477.refreshControls(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio95477.setTrackTitle(audio, item.getKey());
    }
}
