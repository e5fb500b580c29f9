/*
 * Shows loaded metadata for one item: removes dialog 3, passes the item and metadata to
 * Audio95412.showTrackMetadata, resets trackInfoScrollY to 0, sets showingTrackInfo and opens
 * dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class AltTrackLoadRunnable implements Runnable {

    final Audio95412 activity;
    final AudioItem item;
    final TrackMetadata track;

    AltTrackLoadRunnable(Audio95412 activity, AudioItem audioItem, TrackMetadata metadata) {
        this.activity = activity;
        item = audioItem;
        track = metadata;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio95412.showTrackMetadata(activity, item, track);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
