/*
 * Playback listener bound to one item. Metadata is forwarded with that item to
 * Audio95420.postTrackInfo. For error codes -1 and -3 the error text is saved in lastPageHtml, and
 * every other code is ignored.
 */
package com.DraleRo.OumKalthoum;

final class Audio95420LoadCallback implements PlaybackListener2 {
    final Audio95420 audio;
    final AudioItem item;

    Audio95420LoadCallback(Audio95420 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override // com.DraleRo.OumKalthoum.PlaybackListener2
    public final void onMetadata(TrackMetadata track) {
        this.audio.postTrackInfo(this.item, track);
    }

    @Override // com.DraleRo.OumKalthoum.PlaybackListener2
    public final void onError(String errorText, int httpCode) {
        String errorKey = "onError: " + httpCode + " for: " + errorText;
        switch (httpCode) {
            case -1:
            case -3:
                this.audio.lastPageHtml = errorText;
                return;
            default:
                return;
        }
    }
}
