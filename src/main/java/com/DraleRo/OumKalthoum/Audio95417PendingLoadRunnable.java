package com.DraleRo.OumKalthoum;

/**
 * Shows the track info for an item.
 */
final class Audio95417PendingLoadRunnable implements Runnable {

	final Audio95417 audio;
	// The audio item associated with a pending load
	final AudioItem item;
	final TrackMetadata result;

	// Default constructor
	Audio95417PendingLoadRunnable(Audio95417 audio, AudioItem item, TrackMetadata result) {
		this.audio = audio;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.applyTrackMetadata(item, result);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
