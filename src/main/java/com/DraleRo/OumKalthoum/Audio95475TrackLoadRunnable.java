/*
 * Replaces dialog 3 with track-info dialog 2, showing the item and metadata that were passed to
 * the constructor.
 */
package com.DraleRo.OumKalthoum;

final class Audio95475TrackLoadRunnable
implements Runnable {
    final Audio95475 activity;
    final AudioItem item;
    final TrackMetadata metadata;

    Audio95475TrackLoadRunnable(Audio95475 activity, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.activity = activity;
        this.item = audioItem;
        this.metadata = trackMetadata;
    }

    /**
     * Shows the dialog with the loaded metadata first, then requests further details by the item's
     * id.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.metadata);
        // The scroll position and showingTrackInfo are set before showDialog(2), so the new
        // track's state is in place when the dialog opens.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
