package com.DraleRo.OumKalthoum;

/**
 * Shows prepared metadata for one item, then updates the cache state for its URL.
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
        // Dialog 3 goes first so the two dialogs never overlap.
        this.activity.removeDialog(3);
        Audio95472.applyTrackMetadata(this.activity, this.item, this.metadata);
        Audio95472.refreshTrackViews(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        // Runs after the dialog opens, so the dialog never waits on the cache update.
        Audio95472.updateCacheState(this.activity, this.item.getUrl());
    }
}
