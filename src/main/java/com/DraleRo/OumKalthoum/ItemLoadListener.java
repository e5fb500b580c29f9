/*
 * Receives loading results for one audio item: metadata goes on to the activity's track-info
 * loader, and certain error codes record the failing url.
 */
package com.DraleRo.OumKalthoum;

final class ItemLoadListener implements PlaybackListener2 {
	final Audio95424 activity;
	final AudioItem item;

	ItemLoadListener(Audio95424 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata data) {
	activity.loadTrackInfo(item, data);
	}

	@Override
	public final void onError(String s, int error) {
	String errorString = new StringBuilder().append("onError: ").append(error).append(" for: ").append(s).toString();
	// Only codes -3 and -1 store the url in failedUrl; any other code leaves it unchanged.
	switch (error) {
	case -3:
	case -1:
	activity.failedUrl = s;
	break;
	default:
	break;
	}
	}
}
