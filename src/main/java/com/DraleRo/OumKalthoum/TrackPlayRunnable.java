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
	 * Fields come from applyTrackInfo with the metadata, and the change is announced by URL after
	 * dialog 2 shows.
	 */
	public final void run() {
		audio.removeDialog(3);
		audio.applyTrackInfo(item, metadata);
		audio.refreshTrackInfoView();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		audio.notifyTrackChanged(item.getUri());
	}
}
