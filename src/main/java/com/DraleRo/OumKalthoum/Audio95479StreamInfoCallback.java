/*
 * Holds the item the request was made for, so the metadata callback can hand both the item and the
 * metadata to showTrackInfo. Errors only ever update lastBadHtml, and any other code leaves the
 * activity unchanged.
 */
package com.DraleRo.OumKalthoum;

/**
 * Receives a live stream's metadata for one item of Audio95479.
 */
final class Audio95479StreamInfoCallback implements PlaybackListener2 {

	final Audio95479 activity;
	final AudioItem item;

	Audio95479StreamInfoCallback(Audio95479 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata metadata) {
		activity.showTrackInfo(item, metadata);
	}

	/**
	 * Codes -1 and -3 keep the url in lastBadHtml, so it is not asked again.
	 */
	@Override
	public final void onError(String url, int code) {
		switch (code) {
		case -3:
		case -1:
			activity.lastBadHtml = url;
			break;
		default:
			break;
		}
	}
}
