package com.DraleRo.OumKalthoum;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and stream fields
 * are always blank on this path.
 */
final class FallbackTrackInfoPoster implements Runnable {
	final Audio94051 audio;
	final AudioItem item;

	FallbackTrackInfoPoster(Audio94051 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		// Dialog 3 is closed before dialog 2 opens.
		this.audio.removeDialog(3);
		Audio94051.access$5000(this.audio);
		Audio94051.access$5300(this.audio);
		this.audio.trackInfoTitle = this.item.getTitle();
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		Audio94051.access$4600(this.audio);
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
