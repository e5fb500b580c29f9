/*
 * Completion callback for a track-info load. It removes the loading dialog and clears loadTask. It
 * copies item's title and description, plus the loaded artist, album and year, into the activity's
 * fields and opens dialog 2.
 */
package com.DraleRo.OumKalthoum;

/**
 * Fills the track-info fields for item and shows dialog 2. A null info still shows the dialog,
 * with blank artist, album and year.
 */
final class Audio94053TrackInfoCallback implements OnMetadataLoadedListener {
	final Audio94053 audio;
	final AudioItem item;

	Audio94053TrackInfoCallback(Audio94053 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		// Dialog 3 is removed first so it never stays open under dialog 2.
		this.audio.removeDialog(3);
		this.audio.loadTask = null;
		this.audio.trackInfoTitle = this.item.getTitle();
		if (info != null) {
			this.audio.trackInfoArtist = info.getArtist();
			this.audio.trackInfoAlbum = info.getAlbum();
			this.audio.trackInfoYear = info.getYear();
		} else {
			this.audio.trackInfoArtist = "";
			this.audio.trackInfoAlbum = "";
			this.audio.trackInfoYear = "";
		}
		// The Shoutcast field is always blank on this path.
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		// A zero here makes Audio94053ScrollRunnable bring the view back to its top.
		this.audio.trackInfoScrollY = 0;
		// The cancel and OK listeners clear this flag again.
		this.audio.showingTrackInfo = true;
		this.audio.pendingItem = null;
		this.audio.showDialog(2);
	}
}
