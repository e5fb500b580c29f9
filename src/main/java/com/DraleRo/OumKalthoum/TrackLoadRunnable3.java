/*
 * Shows loaded metadata for one item: removes dialog 3, passes the item and metadata to
 * Audio94060.showTrackMetadata, resets trackInfoScrollY to 0, sets showingTrackInfo and opens
 * dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackLoadRunnable3 implements Runnable {

    final Audio94060 activity;
    final AudioItem item;
    final TrackMetadata track;

    TrackLoadRunnable3(Audio94060 activity, AudioItem audioItem, TrackMetadata metadata) {
        this.activity = activity;
        item = audioItem;
        track = metadata;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio94060.showTrackMetadata(activity, item, track);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
