/*
 * Relays playback events for one item to the activity: metadata opens that item's track info, and
 * errors are screened for bad links.
 */
package com.DraleRo.OumKalthoum;

final class PlayerItemCallback implements PlaybackListener2 {
    final Audio94036 activity;
    final AudioItem item;

    PlayerItemCallback(Audio94036 audio94036, AudioItem audioItem) {
        activity = audio94036;
        item = audioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata track) {
        activity.showTrackInfo(item, track);
    }

    @Override
    public final void onError(String fileUrl, int errorType) {
        boolean badlink = false;
        String error = "onError: " + errorType + " for: " + fileUrl;
        // Only codes -3 and -1 record fileUrl as lastBadHtml; any other code leaves the earlier
        // value in place.
        switch (errorType) {
            case -3:
            case -1:
                badlink = true;
                break;
        }

        if (badlink) {
            activity.lastBadHtml = fileUrl;
        }
    }

}
