/*
 * Receives loaded metadata for one item: it closes dialog 3, drops the task, fills the screen's
 * track info fields and opens dialog 2 with the scroll reset.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCallback9 implements OnMetadataLoadedListener {
	
	@Override
	public final void onMetadataLoaded(final TrackInfo info) {
		
		screen.removeDialog(3);
		screen.metadataTask = null;
		
		screen.trackInfoTitle = item.getTitle();
		// A null info still opens the dialog, with artist, album and year blank, while the title
		// and description always come from the item.
		if (info != null) {
			screen.trackInfoArtist = info.getArtist();
			screen.trackInfoAlbum = info.getAlbum();
			screen.trackInfoYear = info.getYear();
		} else {
			screen.trackInfoArtist = "";
			screen.trackInfoAlbum = "";
			screen.trackInfoYear = "";
		}
		
		screen.trackInfoShoutcast = "";
		
		screen.trackInfoDescription = item.getDescription();
		
		screen.trackInfoScrollY = 0;
		
		screen.showingTrackInfo = true;
		screen.pendingItem = null;
		screen.showDialog(2);
	}
	
	final Audio95495 screen;
	final AudioItem item;
		
		TrackInfoCallback9(Audio95495 screen, AudioItem item) {
			this.screen = screen;
			this.item = item;
		}
	
}
