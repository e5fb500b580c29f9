/*
 * Posted with an item and its metadata to replace an Audio95483 instance's progress dialog 3 with
 * the track-info dialog 2. The scroll offset is reset and showingTrackInfo is set before the
 * dialog is shown.
 */
package com.DraleRo.OumKalthoum;

final class Audio95483TrackInfoRunnable implements Runnable {
	final Audio95483 audio;
	final AudioItem item;
	final TrackMetadata metadata;
	
	Audio95483TrackInfoRunnable(
		Audio95483 audio, 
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
