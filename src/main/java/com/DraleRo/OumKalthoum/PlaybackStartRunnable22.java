/*
 * Swaps dialog 3 for dialog 2 on Audio95499. It removes dialog 3, applies the item and its
 * metadata, resets trackInfoScrollY to the top and sets showingTrackInfo. Only then does it show
 * dialog 2, so the new values are in place when that dialog is created or prepared.
 */
package com.DraleRo.OumKalthoum;

final class PlaybackStartRunnable22 implements Runnable {
    final Audio95499 owner;
    final AudioItem item;
    final TrackMetadata callback;

    PlaybackStartRunnable22(Audio95499 audio, AudioItem item, TrackMetadata metadata) {
        this.owner = audio;
        this.item = item;
        this.callback = metadata;
    }

    public final void run() {
        this.owner.removeDialog(3);
        this.owner.applyTrackMetadata(this.item, this.callback);
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
