/*
 * Reports back for one AudioItem. Metadata goes with that item to the activity's showTrackInfo,
 * and errors with code -1 or -3 store their string in the activity's lastHtml.
 */
package com.DraleRo.OumKalthoum;

final class PlaylistLoadCallback implements PlaybackListener2 {
    final AudioItem item;
    final Audio95472 activity;

    PlaylistLoadCallback(Audio95472 audio95472, AudioItem audioItem) {
        this.activity = audio95472;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackMetadata) {
        this.activity.showTrackInfo(this.item, trackMetadata);
    }

    @Override
    public final void onError(String str, int i) {
        String message = "onError: " + i + " for: " + str;
        // Any other code, such as 0 or -2, returns without changing the activity.
        switch (i) {
            case -3:
            case -1:
                this.activity.lastHtml = str;
                return;
            default:
                return;
        }
    }
}
