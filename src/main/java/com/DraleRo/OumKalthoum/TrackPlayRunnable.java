/*
 * Swaps dialog 3 for dialog 2 for one item. It first sets the saved scroll offset to zero, so a
 * later scroll restore starts at the top, and marks the track info as showing.
 */
package com.DraleRo.OumKalthoum;

final class TrackPlayRunnable implements Runnable {
	final Audio95484 audio;
	final AudioItem item;
	final TrackMetadata metadata;
	
	TrackPlayRunnable(
		Audio95484 audio, 
		AudioItem item, 
		TrackMetadata metadata
	) {
		this.audio = audio;
		this.item = item;
		this.metadata = metadata;
	}
	
	/**
	 * Fields come from setTrackInfo with the metadata before
	 * dialog 2 shows.
	 */
	public final void run() {
		audio.removeDialog(3);
		audio.setTrackInfo(item, metadata);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
