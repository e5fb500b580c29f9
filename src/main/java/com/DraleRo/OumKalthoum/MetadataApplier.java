/*
 * Holds the item and its metadata until run, then hands both to Audio94051.applyTrackMetadata
 * before dialog 2 is created.
 */
package com.DraleRo.OumKalthoum;

/**
 * Replaces the "getting track info" dialog with the track info dialog for item and its stream
 * metadata.
 */
final class MetadataApplier implements Runnable {
	final Audio94051 audio;
	final AudioItem item;
	final TrackMetadata metadata;

	MetadataApplier(Audio94051 audio, AudioItem item, TrackMetadata metadata) {
		this.audio = audio;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public final void run() {
		this.audio.removeDialog(3);
		this.audio.applyTrackMetadata(this.item, this.metadata);
		// Zeroed so that the new info opens at the top, not at the scroll position left by the
		// previous item.
		this.audio.infoScrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
