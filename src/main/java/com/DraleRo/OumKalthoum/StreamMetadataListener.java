/*
 * Playback callback bound to one Audio94053 screen and one item: metadata goes to showTrackInfo
 * for that item, and codes -1 and -3 keep the failing URL in lastBad7Html.
 */
package com.DraleRo.OumKalthoum;

/**
 * Hands metadata for item to the activity. On error, it records the URL for some codes.
 */
final class StreamMetadataListener implements PlaybackListener2 {
	final Audio94053 audio;
	final AudioItem item;

	StreamMetadataListener(Audio94053 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata metadata) {
		// showTrackInfo receives the item captured at construction, not whatever item the screen
		// shows now.
		this.audio.showTrackInfo(this.item, metadata);
	}

	@Override
	public final void onError(String mediaUrl, int mediaError) {
		String msg = "onError: " + mediaError + " for: " + mediaUrl;
		// Only codes -1 and -3 store the failing URL in lastBad7Html. All other codes are ignored.
		switch (mediaError) {
		case -1:
		case -3:
			this.audio.lastBad7Html = mediaUrl;
			break;
		default:
			break;
		}
	}
}
