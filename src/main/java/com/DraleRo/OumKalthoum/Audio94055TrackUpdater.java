package com.DraleRo.OumKalthoum;

/**
 * Updates track info fields and shows the dialog on the UI thread.
 */
final class Audio94055TrackUpdater implements Runnable {
	private final Audio94055 audio;
	private final AudioItem item;
	
	Audio94055TrackUpdater(Audio94055 a, AudioItem i) {
		audio = a;
		item = i;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.metadataTask = null;
		// No looked-up metadata is shown here.
		audio.pendingItem = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoLink = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
