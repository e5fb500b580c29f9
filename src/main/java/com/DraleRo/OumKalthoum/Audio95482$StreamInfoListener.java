/*
 * Callback for one item's stream metadata request. Received metadata goes with the item to the
 * activity's postTrackInfo. Errors never close dialogs or show messages; they can only update
 * lastHtml.
 */
package com.DraleRo.OumKalthoum;

final class Audio95482$StreamInfoListener implements PlaybackListener2 {
    final Audio95482 activity;
    final AudioItem item;

    Audio95482$StreamInfoListener(Audio95482 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onMetadata(TrackMetadata metadata) {
        activity.postTrackInfo(item, metadata);
    }

    public final void onError(String url, int code) {
        // Only codes -1 and -3 record the URL in lastHtml, so it is not requested again.
        switch (code) {
            case -1:
            case -3:
                activity.lastHtml = url;
                break;
            default:
                break;
        }
    }
}
