/*
 * Per-item playback listener for Audio95502: metadata goes to showMetadata together with the item
 * this listener was built for. Error codes -1 and -3 store trackHtml in lastTrackHtml, and every
 * other code leaves the activity unchanged.
 */
package com.DraleRo.OumKalthoum;

final class ItemPlaybackCallbackA implements PlaybackListener2 {
    final Audio95502 player;
    final AudioItem item;

    ItemPlaybackCallbackA(Audio95502 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata meta) {
        Audio95502.showMetadata(this.player, this.item, meta);
    }

    @Override
    public final void onError(String trackHtml, int errorCode) {
        String logMsg = "onError: " + errorCode + " for: " + trackHtml;
        if (errorCode == -1 || errorCode == -3) {
            this.player.lastTrackHtml = trackHtml;
        }
    }
}
