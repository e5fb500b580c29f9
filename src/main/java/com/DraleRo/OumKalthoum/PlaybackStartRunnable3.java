/*
 * Swaps dialog 3 for dialog 2 on Audio95498. It removes dialog 3, posts the item and metadata
 * through postTrackInfo, refreshes the display and sets showingTrackInfo. Only then does it show
 * dialog 2, so the new values are already set when that dialog is created or prepared.
 */
package com.DraleRo.OumKalthoum;

final class PlaybackStartRunnable3 implements Runnable {
    final Audio95498 owner;
    final AudioItem item;
    final TrackMetadata callback;

    PlaybackStartRunnable3(Audio95498 audio, AudioItem item, TrackMetadata metadata) {
        this.owner = audio;
        this.item = item;
        this.callback = metadata;
    }

    public final void run() {
        this.owner.removeDialog(3);
        Audio95498.postTrackInfo(this.owner, this.item, this.callback);
        Audio95498.refreshDisplay(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
