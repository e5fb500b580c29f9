/*
 * Carries one item and its metadata onto the UI thread, where run swaps dialog 3 for the track
 * info dialog 2 and then reports the item's uri to hasChangedTrack.
 */
package com.DraleRo.OumKalthoum;

/**
 * Shows the track info dialog from the item plus received metadata, then checks that item's
 * url.
 */
final class Audio95480PlayTrackRunnable implements Runnable
{
    final Audio95480 activity;
    final AudioItem item;
    final TrackMetadata metadata;
    
    Audio95480PlayTrackRunnable(final Audio95480 activity, final AudioItem item, final TrackMetadata metadata) {
        super();
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }
    
    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 opens.
        this.activity.removeDialog(3);
        // fillTrackInfo receives the item and metadata before showDialog(2), so the dialog opens
        // with this track's details.
        this.activity.fillTrackInfo(this.item, this.metadata);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        // hasChangedTrack runs last, after the dialog has been requested, and any result it
        // returns is discarded.
        this.activity.hasChangedTrack(this.item.getUri());
    }
}
