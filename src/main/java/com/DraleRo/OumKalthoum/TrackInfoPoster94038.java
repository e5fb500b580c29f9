/*
 * Runnable for an Audio94038 screen holding one item and its TrackMetadata; setTrackInfo does the
 * filling, while this class handles the dialog swap, the scroll reset to 0 and the
 * showingTrackInfo flag.
 */
package com.DraleRo.OumKalthoum;

/**
 * Swaps the "getting track info" dialog for the track info dialog, filled from the item and its
 * stream metadata.
 */
final class TrackInfoPoster94038 implements Runnable
{
    final Audio94038 activity;
    final AudioItem item;
    final TrackMetadata metadata;

    TrackInfoPoster94038(final Audio94038 activity, final AudioItem item, final TrackMetadata metadata)
    {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.setTrackInfo(item, metadata);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
