/*
 * Listens to a track load for one AudioItem: metadata is passed to Audio95501.applyTrackInfo with
 * that item.
 */
package com.DraleRo.OumKalthoum;

/** Handler for audio track loading */
final class TrackLoadCallback4 implements PlaybackListener2 {
    final Audio95501 audio;
    final AudioItem item;

    TrackLoadCallback4(Audio95501 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata data) {
        this.audio.applyTrackInfo(this.item, data);
    }

    @Override
    public final void onError(String itemId, int errorCode) {
        String str2 = "onError: " + errorCode + " for: " + itemId;
        // Only codes -1 and -3 record itemId in errorItemId; every other code returns with no
        // effect.
        switch (errorCode) {
            default:
                return;
            case -3:
            case -1:
                audio.errorItemId = itemId;
        }
    }
}
