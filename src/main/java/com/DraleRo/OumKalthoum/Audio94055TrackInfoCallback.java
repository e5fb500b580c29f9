/*
 * Handles a finished asynchronous track-info load for one item: it closes the progress dialog (3),
 * fills the trackInfo fields and opens the track-info dialog (2).
 */
package com.DraleRo.OumKalthoum;

/**
 * Callback for async track-info loads.
 */
final class Audio94055TrackInfoCallback implements OnMetadataLoadedListener {
	private final Audio94055 audio;
	private final AudioItem item;
	
	Audio94055TrackInfoCallback(Audio94055 a, AudioItem i) {
		audio = a;
		item = i;
	}
	
	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		audio.removeDialog(3);
		audio.metadataTask = null;
		audio.trackInfoTitle = item.getTitle();
		// A null result sets artist, album and year to empty strings rather than null.
		if (info != null) {
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		// Unlike the title, the item's description is stored in trackInfoLink, and each lookup
		// resets the scroll to the top.
		audio.trackInfoLink = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.pendingItem = null;
		audio.showDialog(2);
	}
}
