/*
 * Runs on the UI thread with loaded metadata. It closes dialog 3, fills the info through
 * Audio95424.showTrackMetadata, resets the scroll to the top and opens dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoReadyRunnable implements Runnable {
	final Audio95424 activity;
	final AudioItem item;
	final TrackMetadata info;

	TrackInfoReadyRunnable(Audio95424 activity, AudioItem item, TrackMetadata info) {
		this.activity = activity;
		this.item = item;
		this.info = info;
	}

	@Override
	public final void run() {
	TrackMetadata metadata;
	activity.removeDialog(3);
	metadata = info;
	Audio95424.showTrackMetadata(activity, item, metadata);
	activity.scrollY = 0;
	activity.showingTrackInfo = true;
	activity.showDialog(2);
	}
}
