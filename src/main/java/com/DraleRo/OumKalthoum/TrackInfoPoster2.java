package com.DraleRo.OumKalthoum;

/**
 * Closes dialog 3, fills the info fields from item and metadata, and shows dialog 2. Only then is
 * access$4100 called with the item's URL.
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
		Audio94052.access$3200(this.audio, this.item, this.metadata);
		Audio94052.access$4600(this.audio);
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
		Audio94052.access$4100(this.audio, this.item.getUri());
	}
}
