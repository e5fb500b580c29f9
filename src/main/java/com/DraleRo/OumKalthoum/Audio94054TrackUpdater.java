/*
 * Opens the track-info dialog for an item without any looked-up metadata. It drops the progress
 * dialog and pending task, takes the title and description from the item, and blanks artist,
 * album, year and shoutcast.
 */
package com.DraleRo.OumKalthoum;

/**
 * Updates track info fields and shows the dialog on the UI thread.
 */
final class Audio94054TrackUpdater implements Runnable {
	private final Audio94054 audio;
	private final AudioItem item;
	
	Audio94054TrackUpdater(Audio94054 a, AudioItem i) {
		audio = a;
		item = i;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.metadataTask = null;
		audio.pendingItem = null;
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
