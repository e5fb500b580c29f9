/*
 * Forwards metadata for its item to the activity's postTrackInfo, and on an error records the
 * reported url in the activity's lastHtml.
 */
package com.DraleRo.OumKalthoum;

final class Audio95490TrackLoadCallback
implements PlaybackListener2 {
    final Audio95490 activity;
    final AudioItem item;

    Audio95490TrackLoadCallback(Audio95490 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackMetadata) {
        this.activity.postTrackInfo(this.item, trackMetadata);
    }

    @Override
    public final void onError(String url, int code) {
        String message = "onError: " + code + " for: " + url;
        // Only codes -1 and -3 fall through to the assignment below; any other code, such as -2,
        // returns first and leaves lastHtml unchanged.
        switch (code) {
            default: {
                return;
            }
            case -1: 
            case -3: 
        }
        this.activity.lastHtml = url;
    }
}
