/*
 * Passes the item's metadata to Audio95497.handleTrackMetadata. For error codes -3 and -1, it
 * records the failing source in lastBad7Html.
 */
package com.DraleRo.OumKalthoum;

final class TrackLoadListenerAlt implements PlaybackListener2 {
    final Audio95497 audio;
    final AudioItem item;

    TrackLoadListenerAlt(Audio95497 audio95497, AudioItem audioItem) {
        this.audio = audio95497;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackMetadata) {
        Audio95497.handleTrackMetadata(this.audio, this.item, trackMetadata);
    }

    @Override
    public final void onError(String source, int errorCode) {
        new StringBuilder("onError: ").append(errorCode).append(" for: ").append(source);
        // Any other error code changes nothing, and a later matching error replaces the stored
        // source.
        switch (errorCode) {
            case -3:
            case -1:
                this.audio.lastBad7Html = source;
                break;
        }
    }
}
