package com.DraleRo.OumKalthoum;

/** 
 * Shows the track information dialog for an item.
 */
final class TrackInfoPoster2 implements Runnable {

	final TrackMetadata metadata;
	final AudioItem item;
	final Audio95474 activity;
	
	TrackInfoPoster2(Audio95474 activity, AudioItem item, TrackMetadata metadata) {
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
		activity.formatTrackInfo(item, metadata);
		activity.updateTrackInfoLabels();

		activity.showingTrackInfo = true;
		activity.showDialog(2);
				
		activity.updateCacheOptionsMenuItem(item.getUrl());
	}
}
