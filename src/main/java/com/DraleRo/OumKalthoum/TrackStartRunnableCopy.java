/*
 * Opens dialog 2 for an item without metadata. It removes dialog 3, drops the loader and pending
 * item, and takes the title and description from the item. It blanks the other info fields and
 * sets the scroll offset back to zero.
 */
package com.DraleRo.OumKalthoum;

final class TrackStartRunnableCopy implements Runnable {
	final Audio95484 audio;
	final AudioItem item;
	
	TrackStartRunnableCopy(Audio95484 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	public final void run() {
		audio.removeDialog(3);
		audio.metadataLoader = null;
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
