package com.DraleRo.OumKalthoum;

/**
 * Closes dialog 3, fills the info fields from item and metadata, and shows dialog 2.
 */
final class TrackInfoPoster2 implements Runnable {
	final Audio94052 audio;
	final AudioItem item;
	final TrackMetadata metadata;

	TrackInfoPoster2(Audio94052 audio, AudioItem item,
			TrackMetadata metadata) {
		this.audio = audio;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public final void run() {
		this.audio.removeDialog(3);
		this.audio.setTrackInfo(this.item, this.metadata);
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
