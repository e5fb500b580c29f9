/*
 * Callback tied to one AudioItem for stream metadata loads on an Audio95423 screen. A successful
 * load forwards the item with its metadata to showMetadata, and two failure reasons record the
 * failing html on the activity.
 */
package com.DraleRo.OumKalthoum;

/**
 * Routes metadata loading for one item back to Audio95423.
 */
final class Audio95423LoadListener
implements PlaybackListener2 {
    final Audio95423 audio;
    final AudioItem item;

    Audio95423LoadListener(Audio95423 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
        // The item captured at construction is passed back, so the activity knows which track the
        // metadata belongs to.
        this.audio.showMetadata(this.item, metadata);
    }

    /**
     * Only reasons -1 and -3 store html in lastBadHtml. Every other reason leaves the activity
     * untouched.
     */
    @Override
    public final void onError(String html, int reason) {
        String errorMsg = "onError: " + reason + " for: " + html;
        switch (reason) {
            case -3: 
            case -1: {
                this.audio.lastBadHtml = html;
            }
        }
    }
}
