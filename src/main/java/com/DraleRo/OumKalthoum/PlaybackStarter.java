/*
 * Closes dialog 3 and formats the item's metadata into Audio95474's track-info fields through a
 * static helper. It then resets the scroll, opens dialog 2 and finally passes the item's uri to
 * checkNewHtml.
 */
package com.DraleRo.OumKalthoum;

/** 
 * Shows the track information dialog for an item.
 */
final class PlaybackStarter implements Runnable {

	final TrackMetadata metadata;
	final AudioItem item;
	final Audio95474 activity;
	
	PlaybackStarter(Audio95474 activity, AudioItem item, TrackMetadata metadata) {
		this.activity = activity;
		this.item = item;
		this.metadata = metadata;
	}
	
	/**
	 * The labels are formatted before dialog 2 is shown so it shows this item's info, and dialog 3
	 * is removed first.
	 */
	public final void run() {
		activity.removeDialog(3);
		Audio95474.applyTrackMetadata(activity, item, metadata);
		Audio95474.resetTrackInfoScroll(activity);

		activity.showingTrackInfo = true;
		activity.showDialog(2);
				
		Audio95474.checkNewHtml(activity, item.getUri());
	}
}
