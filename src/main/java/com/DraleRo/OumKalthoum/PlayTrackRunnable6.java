/*
 * Closes dialog 3, applies the given metadata to the item's track info, refreshes the track-info
 * views, then sets showingTrackInfo before dialog 2 is shown, so the flag is already true when
 * that dialog opens.
 */
package com.DraleRo.OumKalthoum;

final class PlayTrackRunnable6 implements Runnable {
    final Audio95503 player;
    final AudioItem item;
    final TrackMetadata callback;

    PlayTrackRunnable6(Audio95503 player, AudioItem item, TrackMetadata callback) {
        this.player = player;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audio95503.applyTrackMetadata(this.player, this.item, this.callback);
        Audio95503.updateTrackInfoViews(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
