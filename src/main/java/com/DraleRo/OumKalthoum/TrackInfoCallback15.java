/*
 * The Audio94044 counterpart of AltTrackInfoCallback2. Once metadata loads, it removes dialog 3,
 * fills the info fields from the item and the TrackInfo, clears the task and pendingItem, resets
 * the scroll to 0 and shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCallback15 implements OnMetadataLoadedListener {
	
	/** Reference to parent player class */
	private final Audio94044 player;
	private final AudioItem item;

	TrackInfoCallback15(
			final Audio94044 player,
			final AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(final TrackInfo trackInfo) {
		
		this.player.removeDialog(3);

		this.player.trackInfoTask = null;
		
		this.player.infoTitle = this.item.getTitle();
		// A null TrackInfo leaves artist, album and year empty.
		if(trackInfo != null) {
			this.player.infoArtist = trackInfo.getArtist();
			this.player.infoAlbum = trackInfo.getAlbum();
			this.player.infoYear = trackInfo.getYear();
		} else {
			this.player.infoArtist = "";
			this.player.infoAlbum = "";
			this.player.infoYear = "";
		}
		this.player.infoShoutcast = "";
		this.player.infoDescription = item.getDescription();
		this.player.infoScrollY = 0;
		this.player.showingTrackInfo = true;
		this.player.pendingItem = null;
		
		this.player.showDialog(2);
	}

}
