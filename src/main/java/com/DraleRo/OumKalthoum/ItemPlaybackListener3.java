package com.DraleRo.OumKalthoum;

/**
 * Listener that posts the received track metadata for an item and
 * remembers the content of certain errors.
 */
final class ItemPlaybackListener3 implements PlaybackListener2 {

    final Audio94035 audio;
    final AudioItem item;

    ItemPlaybackListener3(Audio94035 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata trackInfo) {
        // The metadata is forwarded together with the item it was requested for.
        this.audio.postTrackInfo(this.item, trackInfo);
    }

    @Override
    public final void onError(String content, int statusCode) {
        String logMsg = "" + "onError: " + statusCode + " for: " + content;
        // Only codes -1 and -3 store the content, overwriting any earlier lastHtml. Other codes
        // leave it untouched.
        switch (statusCode) {
            case -1:
            case -3:
                this.audio.lastHtml = content;
                break;
        }
    }
}
