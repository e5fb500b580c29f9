/*
 * Replaces the loading dialog with the track info dialog once metadata is ready, storing the track
 * fields and resetting the saved scroll offset first.
 */
package com.DraleRo.OumKalthoum;

final class LiteTrackLoader implements Runnable {
    final Audio94057 activity;
    final AudioItem item;
    final TrackMetadata trackInfo;

    LiteTrackLoader(final Audio94057 activity, final AudioItem item, final TrackMetadata trackInfo) {
        this.activity = activity;
        this.item = item;
        this.trackInfo = trackInfo;
    }

    @Override
    public final void run() {
        // Dismiss the loading dialog
        activity.removeDialog(3);

        // The track info is stored before the dialog is shown.
        activity.setTrackInfo(item, trackInfo);

        // Show the track info dialog.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
