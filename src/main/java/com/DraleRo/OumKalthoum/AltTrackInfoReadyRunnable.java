/*
 * Runs on the UI thread once metadata has loaded. It replaces dialog 3 with dialog 2 holding the
 * filled info.
 */
package com.DraleRo.OumKalthoum;

/**
 * Shows loaded metadata in the info dialog, then checks the item's url.
 */
final class AltTrackInfoReadyRunnable implements Runnable {
	final Audio95428 activity;
	final AudioItem item;
	final TrackMetadata info;

	AltTrackInfoReadyRunnable(Audio95428 activity, AudioItem item, TrackMetadata info) {
		this.activity = activity;
		this.item = item;
		this.info = info;
	}

	@Override
	public final void run() {
	TrackMetadata metadata;
	// Dialog 3 is removed before dialog 2 is shown, so the two never overlap.
	activity.removeDialog(3);
	metadata = info;
	activity.fillTrackInfo(item, metadata);
	// The scroll position is reset before showing, so a new track's info opens at the top.
	activity.resetTrackInfoScrollY();
	activity.showingTrackInfo = true;
	activity.showDialog(2);
	activity.isNewHtml(item.getUri());
	}
}
