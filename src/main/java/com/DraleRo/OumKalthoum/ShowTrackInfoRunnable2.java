/*
 * Closes dialog 3, drops the pending metadata task and item, then opens dialog 2 using only the
 * item's title and description, blanking the artist, album, year and shoutcast fields and
 * resetting the scroll to 0.
 */
package com.DraleRo.OumKalthoum;

final class ShowTrackInfoRunnable2 implements Runnable {
	
	@Override
	public final void run() {
		
		screen.removeDialog(3);
		screen.metadataTask = null;
		screen.pendingItem = null;
		
		// just show it without metadata
		screen.trackInfoTitle = item.getTitle();
		
		screen.trackInfoArtist = "";
		screen.trackInfoAlbum = "";
		screen.trackInfoYear = "";
		
		screen.trackInfoShoutcast = "";
		screen.trackInfoDescription = item.getDescription();
		
		screen.trackInfoScrollY = 0;
		
		screen.showingTrackInfo = true;
		screen.showDialog(2);
		
	}
	
	final Audio95495 screen;
	final AudioItem item;
		
		ShowTrackInfoRunnable2(Audio95495 screen, AudioItem item) {
			this.screen = screen;
			this.item = item;
		}
	
}
