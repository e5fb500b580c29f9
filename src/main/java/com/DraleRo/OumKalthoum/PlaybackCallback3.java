/*
 * Relays playback events for one AudioItem to Audio94046: metadata goes with the item to
 * showTrackInfo, while onError stores the url in lastHtml only for codes -3 and -1 and ignores
 * every other code.
 */
package com.DraleRo.OumKalthoum;

final class PlaybackCallback3 implements PlaybackListener2 {

	final Audio94046 activity;
	final AudioItem item;

	PlaybackCallback3(final Audio94046 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadata(final TrackMetadata metadata) {
		activity.showTrackInfo(item, metadata);
	}

	@Override
	public final void onError(final String url, final int errorCode) {
		final String error = "onError: " + errorCode + " for: " + url;
		switch (errorCode) {
			default:
				return;
			case -3:
			case -1:
				activity.lastHtml = url;
		}
	}
}
