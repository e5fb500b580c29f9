package com.DraleRo.OumKalthoum;

/**
 * Shows the track info dialog from the item plus received metadata, then refreshes that item's
 * status row.
 */
final class PlayTrackRunnable2 implements Runnable
{
    final Audio95481 activity;
    final AudioItem item;
    final TrackMetadata metadata;
    
    PlayTrackRunnable2(final Audio95481 activity, final AudioItem item, final TrackMetadata metadata) {
        super();
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }
    
    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 opens.
        this.activity.removeDialog(3);
        Audio95481.fillTrackInfo(this.activity, this.item, this.metadata);
        Audio95481.prepareTrackInfoDialog(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio95481.updateItemStatus(this.activity, this.item.getKey());
    }
}
