/*
 * Passes the item's metadata to Audio95496.showTrackInfo. For error codes -3 and -1, it records
 * the failing source in lastBad7Html.
 */
package com.DraleRo.OumKalthoum;

final class TrackLoadListener implements PlaybackListener2 {
    final Audio95496 audio;
    final AudioItem item;

    TrackLoadListener(Audio95496 audio95496, AudioItem audioItem) {
        this.audio = audio95496;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackMetadata) {
        this.audio.showTrackInfo(this.item, trackMetadata);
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
