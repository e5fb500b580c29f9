/*
 * Playback listener bound to one item. Metadata is forwarded with that item to
 * Audio95419.postTrackInfo. For error codes -1 and -3 the message is saved in lastError, and every
 * other code is ignored.
 */
package com.DraleRo.OumKalthoum;

final class Audio95419LoadCallback implements PlaybackListener2 {
    final Audio95419 audio;
    final AudioItem item;

    Audio95419LoadCallback(Audio95419 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override // com.DraleRo.OumKalthoum.PlaybackListener2
    public final void onMetadata(TrackMetadata track) {
        this.audio.postTrackInfo(this.item, track);
    }

    @Override // com.DraleRo.OumKalthoum.PlaybackListener2
    public final void onError(String message, int httpCode) {
        String errorKey = "onError: " + httpCode + " for: " + message;
        switch (httpCode) {
            case -1:
            case -3:
                this.audio.lastError = message;
                return;
            default:
                return;
        }
    }
}
