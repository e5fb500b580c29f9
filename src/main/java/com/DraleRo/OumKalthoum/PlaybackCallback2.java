/*
 * Listener bound to one AudioItem. Metadata results go to postTrackInfo together with that item.
 * Error codes -1 and -3 store the failing url in lastBad7Html, and every other code is ignored.
 */
package com.DraleRo.OumKalthoum;

final class PlaybackCallback2 implements PlaybackListener2 {
    final Audio95494 audio;
    final AudioItem item;

    PlaybackCallback2(Audio95494 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata loadResult) {
        this.audio.postTrackInfo(this.item, loadResult);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String message = "onError: " + errorCode + " for: " + url;
        switch (errorCode) {
            case -3:
            case -1:
                this.audio.lastBad7Html = url;
                return;
            default:
                return;
        }
    }
}
