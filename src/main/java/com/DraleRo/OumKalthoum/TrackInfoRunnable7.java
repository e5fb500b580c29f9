/*
 * Shows dialog 2 in Audio94044 for an item without loaded metadata. After removing dialog 3 and
 * clearing the task and pendingItem, it takes the title and description from the item and empties
 * artist, album, year and shoutcast.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoRunnable7 implements Runnable {
	
	/** Reference to parent player class */
	private final Audio94044 player;
	
	/** Item for which metadata has been loaded */
	private final AudioItem item;

	TrackInfoRunnable7(
			final Audio94044 player,
			final AudioItem item
	) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run() {
		this.player.removeDialog(3);
		
		this.player.trackInfoTask = null;
		this.player.pendingItem = null;
		this.player.infoTitle = item.getTitle();
		this.player.infoArtist = "";
		this.player.infoAlbum = "";
		this.player.infoYear = "";
		this.player.infoShoutcast = "";
		this.player.infoDescription = item.getDescription();
		this.player.infoScrollY = 0;
		this.player.showingTrackInfo = true;
		
		this.player.showDialog(2);
	}

}
