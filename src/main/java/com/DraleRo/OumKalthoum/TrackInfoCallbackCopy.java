/*
 * Once metadata for an item loads, removes dialog 3 and drops the loader, then fills the
 * track-info fields from the item and the info. It also resets the scroll offset, clears the
 * pending item and shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCallbackCopy implements OnMetadataLoadedListener {
	final Audio95484 audio;
	final AudioItem item;
	
	TrackInfoCallbackCopy(Audio95484 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		audio.removeDialog(3);
		audio.metadataLoader = null;
		audio.trackInfoTitle = item.getTitle();
		
		// Without loaded info, artist, album and year are set to empty strings.
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.pendingItem = null;
		audio.showDialog(2);
	}
}
