/*
 * Fills the activity's track-info fields through setTrackInfo with metadata already in hand. It
 * then swaps dialog 3 for dialog 2 with the scroll reset to 0, as the other starters do. Unlike
 * them, it leaves activeTask and gettingTrackInfoItem untouched.
 */
package com.DraleRo.OumKalthoum;

/**
 * Shows prepared metadata for one item, then checks its URL.
 */
final class PlaylistStartRunner implements Runnable {
    final AudioItem item;
    final Audio95472 activity;
    final TrackMetadata metadata;

    PlaylistStartRunner(Audio95472 audio95472, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.activity = audio95472;
        this.item = audioItem;
        this.metadata = trackMetadata;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.metadata);
        this.activity.trackInfoScrollY = 0;
        // Set before showDialog, in the same order PlaylistMetadataHandler and
        // PlaylistPlaybackStarter use.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        // Runs after the dialog opens.
        this.activity.isNewTrack(this.item.getUri());
    }
}
