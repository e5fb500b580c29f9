/*
 * After dialog 3 is removed, applyTrackInfo fills the fields from the item and its TrackMetadata.
 * The scroll is then reset to 0 and showingTrackInfo is set, to be cleared later by the reset
 * listeners, before dialog 2 is shown.
 */
package com.DraleRo.OumKalthoum;

/**
 * Swaps dialog 3 for dialog 2 filled from track.
 */
final class StartPlaybackRunnable implements Runnable {
    final Audio94048 player;
    final AudioItem item;
    final TrackMetadata track;

    StartPlaybackRunnable(Audio94048 player2, AudioItem item2, TrackMetadata track2) {
        this.player = player2;
        this.item = item2;
        this.track = track2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.player.removeDialog(3);
        this.player.applyTrackInfo(this.item, this.track);
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
