package com.DraleRo.OumKalthoum;

// Listener receiving the track info once it has been loaded
final class Audio95416LoadCallback implements OnMetadataLoadedListener {
	// The outer activity containing all the dialog elements
	final Audio95416 audio;
	// The audio item associated with a pending load
	final AudioItem item;

	// Default constructor
	Audio95416LoadCallback(Audio95416 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	// This method is called once an item has been loaded.
	@Override
	public void onMetadataLoaded(TrackInfo result) {
		audio.removeDialog(3);
		audio.infoTask = null;
		audio.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year set to empty strings
		// rather than null.
		if (result != null) {
			audio.trackInfoArtist = result.getArtist();
			audio.trackInfoAlbum = result.getAlbum();
			audio.trackInfoYear = result.getYear();
		}
		else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		// All fields are set before the dialog is prepared, so it shows this item's values.
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.trackInfoItem = null;
    	// The dialog is shown last, after showingTrackInfo is set and the request is finished.
    	audio.showDialog(2);
	}
}
