/*
 * Opens the track info from player metadata: it removes dialog 3, fills fields through
 * setTrackInfo, scrolls to the top and shows dialog 2, leaving trackInfoTask and pendingItem as
 * they were.
 */
package com.DraleRo.OumKalthoum;

final class PlayTrackRunnable7 implements Runnable {
    final Audio94037 activity;
    final AudioItem item;
    final TrackMetadata metadata;

    PlayTrackRunnable7(Audio94037 audio94037, AudioItem audioItem, TrackMetadata trackMetadata) {
        activity = audio94037;
        item = audioItem;
        metadata = trackMetadata;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, metadata);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

}
