/*
 * Swaps dialog 3 for dialog 2: fills the activity's track-info views from the item and its stream
 * metadata, resets the saved scroll offset to the top and sets showingTrackInfo before showing.
 */
package com.DraleRo.OumKalthoum;

final class ShowTrackInfoRunnable94042 implements Runnable {
	final Audio94042 activity;
	final AudioItem item;
	final TrackMetadata metadata; 
	
	ShowTrackInfoRunnable94042(Audio94042 activity, AudioItem item, TrackMetadata metadata){
		this.activity = activity;
		this.item = item;
		this.metadata = metadata;
	}
	
	/**
	 * Dialog 3 is removed and the views are filled before dialog 2 is shown. The fetch for the
	 * item's key runs last.
	 */
	public void run() {
		activity.removeDialog(3);
		activity.fillTrackInfo(item, metadata);
		activity.trackInfoScrollY = 0;
		
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
