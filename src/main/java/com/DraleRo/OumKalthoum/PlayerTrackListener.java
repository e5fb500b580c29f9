/*
 * Forwards playback callbacks for one item: metadata rebuilds the activity's now-playing text, and
 * errors with code -3 or -1 store their text in activity.lastHtml.
 */
package com.DraleRo.OumKalthoum;

final class PlayerTrackListener implements PlaybackListener2 {
	final Audio94056 activity;
	final AudioItem item;

	PlayerTrackListener(final Audio94056 activity, final AudioItem item) {
	    this.activity = activity;
	    this.item = item;
	}

    @Override
    public final void onMetadata(final TrackMetadata trackInfo) {
        activity.buildNowPlayingText(item, trackInfo);
    }

    @Override
    public final void onError(final String text, final int code) {
        final String message = "onError: " + code + " for: " + text;

        // Any other code is dropped, and lastHtml keeps its previous value.
        switch (code) {
            case -3:
            case -1:
                activity.lastHtml = text;
                break;
            default:
                break;
        }
    }
}
