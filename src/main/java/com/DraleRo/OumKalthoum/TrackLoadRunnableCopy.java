/*
 * On Audio94047, closes dialog 3, applies the item and its TrackMetadata through setTrackInfo,
 * resets trackInfoScrollY to 0, marks showingTrackInfo and then shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

/**
 * Applies loaded metadata and shows the track info dialog.
 */
final class TrackLoadRunnableCopy implements Runnable {

	final Audio94047 activity;
	final AudioItem item;
	final TrackMetadata result;

	TrackLoadRunnableCopy(final Audio94047 activity, final AudioItem item,
		final TrackMetadata result) {
		this.activity = activity;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.setTrackInfo(item, result);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
