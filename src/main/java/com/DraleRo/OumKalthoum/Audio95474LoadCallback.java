/*
 * Forwards the stream metadata for one item to Audio95474.deliverTrackInfo, and on selected error
 * codes records the failing url in the activity.
 */
package com.DraleRo.OumKalthoum;

/**
 * Helper class for {@link Audio95474}: receives a live stream's metadata for one item.
 */
final class Audio95474LoadCallback implements PlaybackListener2 {

	final Audio95474 activity;
	final AudioItem item;

	Audio95474LoadCallback(Audio95474 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void onMetadata(TrackMetadata metadata) {
		// The item stored at construction is passed along with the metadata, so the result is
		// matched to the request that produced it.
		Audio95474.deliverTrackInfo(activity, item, metadata);
	}

	/**
	 * Codes -1 and -3 keep the url in lastHtml, so it is not asked again.
	 */
	public final void onError(String url, int code) {
		switch(code) {
		case -3:
		case -1:
			activity.lastHtml = url;
			break;
		default:
			break;
		}
	}
}
