/*
 * Closes dialog 3, hands the item and its loaded TrackMetadata to setStreamTrackInfo, then resets
 * scrollY and sets showingTrackInfo before showing dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackLoadRunnable2 implements Runnable {

	final Audio94046 activity;
	final AudioItem item;
	final TrackMetadata result;

	TrackLoadRunnable2(final Audio94046 activity, final AudioItem item,
		final TrackMetadata result) {
		this.activity = activity;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.setStreamTrackInfo(item, result);
		activity.scrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
