/*
 * Receives the result of a stream query made for one item and forwards it to Audio94051; the item
 * is fixed at construction, so metadata always goes to the item the query was started for.
 */
package com.DraleRo.OumKalthoum;

/**
 * Hands the stream metadata for item to the activity. On error, it records the URL for codes -1
 * and -3 so the same stream is not queried again.
 */
final class StreamInfoListener implements PlaybackListener2 {
	final Audio94051 audio;
	final AudioItem item;

	StreamInfoListener(Audio94051 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata metadata) {
		this.audio.postTrackInfo(this.item, metadata);
	}

	@Override
	public final void onError(String url, int code) {
		switch (code) {
		case -1:
		case -3:
			this.audio.lastHtml = url;
			break;
		// Other codes leave lastHtml unchanged, so a URL recorded earlier stays.
		default:
			break;
		}
	}
}
