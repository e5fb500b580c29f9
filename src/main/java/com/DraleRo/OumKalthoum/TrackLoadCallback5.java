/*
 * Playback listener tied to one item: metadata goes to activity.loadTrackInfo together with that
 * item, and error codes -1 and -3 record the failing url in activity.lastBadHtml.
 */
package com.DraleRo.OumKalthoum;

final class TrackLoadCallback5 implements PlaybackListener2 {
    final Audio94060 activity;
    final AudioItem item;
    
    TrackLoadCallback5(Audio94060 activity, AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
        activity.loadTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String errorMessage = null;

        errorMessage = (new StringBuilder("onError: ")).append(errorCode).append(" for: ").append(url).toString();

        // Example: onError(url, -3) stores url in lastBadHtml; onError(url, -2) changes nothing.
        switch(errorCode) {
        case -1:
        case -3:
        	activity.lastBadHtml = url;
        	break;
        default:
        	break;
        }
    }
}
