/*
 * Shows dialog 2 for an item that has no fetched metadata. It first removes dialog 3 and clears
 * the task and gettingTrackInfoItem, then takes the title and description from the item and
 * empties artist, album, year and shoutcast.
 */
package com.DraleRo.OumKalthoum;

final class AltTrackInfoRunnable implements Runnable {
	
	/** Reference to parent player class */
	private final Audio94045 player;
	
	/** Item for which metadata has been loaded */
	private final AudioItem item;

	AltTrackInfoRunnable(
			final Audio94045 player,
			final AudioItem item
	) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run() {
		this.player.removeDialog(3);
		
		this.player.trackInfoTask = null;
		this.player.gettingTrackInfoItem = null;
		this.player.trackInfoTitle = this.item.getTitle();
		this.player.trackInfoArtist = "";
		this.player.trackInfoAlbum = "";
		this.player.trackInfoYear = "";
		this.player.trackInfoShoutcast = "";
		this.player.trackInfoDescription = this.item.getDescription();
		// An offset of 0 restarts the saved scroll position at the top.
		this.player.trackInfoScrollY = 0;
		this.player.showingTrackInfo = true;
		
		this.player.showDialog(2);
	}

}
