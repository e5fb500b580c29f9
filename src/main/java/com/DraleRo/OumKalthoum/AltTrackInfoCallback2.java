/*
 * Handles loaded metadata for one AudioItem: it removes dialog 3, copies title and description
 * from the item and artist, album and year from the TrackInfo into the trackInfo fields of
 * Audio94045, and then shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class AltTrackInfoCallback2 implements OnMetadataLoadedListener {
	
	/** Reference to parent player class */
	private final Audio94045 player;
	private final AudioItem item;

	AltTrackInfoCallback2(
			final Audio94045 player,
			final AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(final TrackInfo trackInfo) {
		
		this.player.removeDialog(3);
		
		this.player.trackInfoTask = null;
		this.player.trackInfoTitle = this.item.getTitle();
		// A null TrackInfo still shows dialog 2, with artist, album and year left empty.
		if(trackInfo != null) {
			this.player.trackInfoArtist = trackInfo.getArtist();
			this.player.trackInfoAlbum = trackInfo.getAlbum();
			this.player.trackInfoYear = trackInfo.getYear();
		} else {
			this.player.trackInfoArtist = "";
			this.player.trackInfoAlbum = "";
			this.player.trackInfoYear = "";
		}
		// The shoutcast field is reset on every load, so a value from an earlier item does not
		// carry over.
		this.player.trackInfoShoutcast = "";
		this.player.trackInfoDescription = this.item.getDescription();
		// An offset of 0 puts the next scroll restore at the top.
		this.player.trackInfoScrollY = 0;
		this.player.showingTrackInfo = true;
		this.player.gettingTrackInfoItem = null;
		
		this.player.showDialog(2);
	}

}
