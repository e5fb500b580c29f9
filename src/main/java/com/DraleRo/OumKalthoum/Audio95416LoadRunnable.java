/*
 * Shows an item's track info from its title and description alone, as the load callback does with
 * a null result: artist, album, year and shoutcast stay empty, the task is dropped and dialog 3
 * gives way to dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class Audio95416LoadRunnable implements Runnable {

	final Audio95416 audio;
	// The audio item associated with a pending load
	final AudioItem item;

	// Default constructor
	Audio95416LoadRunnable(Audio95416 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.infoTask = null;
		audio.trackInfoItem = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
