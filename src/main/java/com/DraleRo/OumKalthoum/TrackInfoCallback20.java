/*
 * Handles loaded metadata for one item. It closes dialog 3, copies the title, link and tag fields
 * into the activity and opens dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCallback20 implements OnMetadataLoadedListener {
	final Audio95424 activity;
	final AudioItem item;

	TrackInfoCallback20(Audio95424 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
	activity.removeDialog(3);
	activity.infoTask = null;
	activity.infoTitle = item.getTitle();
	// A null result still opens the dialog, with artist, album and year set to empty strings.
	if ( info != null ) {
	activity.infoArtist = info.getArtist();
	activity.infoAlbum = info.getAlbum();
	activity.infoYear = info.getYear();
	}
	else {
	activity.infoArtist = "";
	activity.infoAlbum = "";
	activity.infoYear = "";
	}
	activity.infoShoutcast = "";
	activity.infoLink = item.getDescription();
	// The scroll is reset and the flags are cleared before showDialog, so the dialog starts at the
	// top and no request stays pending.
	activity.scrollY = 0;
	activity.showingTrackInfo = true;
	activity.pendingTrack = null;
	activity.showDialog(2);
	}
}
