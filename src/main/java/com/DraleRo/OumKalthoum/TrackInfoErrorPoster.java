/*
 * Handles a failed track-info load for one item by closing progress dialog 3 and showing dialog 2
 * with only the item's title and description.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoErrorPoster implements Runnable {
	final Audio94052 audio;
	final AudioItem item;

	TrackInfoErrorPoster(Audio94052 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.audio.removeDialog(3);
		this.audio.trackInfoTask = null;
		this.audio.gettingTrackInfoItem = null;
		this.audio.trackInfoTitle = this.item.getTitle();
		// Artist, album, year and shoutcast are blanked, so data from an earlier track never
		// shows.
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
