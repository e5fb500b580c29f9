/*
 * Runnable that holds an item and its stream metadata until it is run; running it closes the
 * waiting dialog 3 and opens the track info dialog 2 at its top. Filling the fields is left to the
 * activity's setTrackInfo, so this class only resets the scroll offset and raises the showing
 * flag.
 */
package com.DraleRo.OumKalthoum;

final class Audio95482$TrackInfoReadyRunnable implements Runnable {
    final Audio95482 activity;
    final AudioItem item;
    final TrackMetadata metadata;

    Audio95482$TrackInfoReadyRunnable(Audio95482 activity, AudioItem item, TrackMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    /**
     * Swaps dialog 3 for dialog 2, filled from setTrackInfo with the metadata.
     */
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, metadata);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
