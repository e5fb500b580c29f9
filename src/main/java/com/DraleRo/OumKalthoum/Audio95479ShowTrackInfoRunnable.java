/*
 * A posted task that completes a metadata lookup. The progress dialog goes, fillTrackInfo builds
 * the fields from the item and metadata, and the scroll offset is reset to the top.
 * showingTrackInfo is set before dialog 2 is shown.
 */
package com.DraleRo.OumKalthoum;

/**
 * Fills the track info from the stream's metadata and shows dialog 2 in place of dialog 3.
 */
final class Audio95479ShowTrackInfoRunnable implements Runnable {

	final Audio95479 activity;
	final AudioItem item;
	final TrackMetadata metadata;

	Audio95479ShowTrackInfoRunnable(Audio95479 activity, AudioItem item, TrackMetadata metadata) {
		this.activity = activity;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.fillTrackInfo(item, metadata);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
