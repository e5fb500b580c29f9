/*
 * Forwards loaded metadata for one item to the activity, and on error codes -1 or -3 stores the
 * failing media URL in the activity's lastHtml; other codes change nothing.
 */
package com.DraleRo.OumKalthoum;

final class MetadataCallback implements PlaybackListener2 {
	final Audio94052 audio;
	final AudioItem item;

	MetadataCallback(Audio94052 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata metadata) {
		this.audio.postTrackInfo(this.item, metadata);
	}

	@Override
	public final void onError(String mediaUrl, int mediaError) {
		String msg = "onError: " + mediaError + " for: " + mediaUrl;
		switch (mediaError) {
		case -1:
		case -3:
			this.audio.lastHtml = mediaUrl;
			break;
		default:
			break;
		}
	}
}
