/*
 * Completion callback for one item of Audio95479: it clears the pending item and task references,
 * fills the activity's track info fields from the item and the loaded tags, and swaps dialog 3 for
 * dialog 2.
 */
package com.DraleRo.OumKalthoum;

/**
 * Receives the tags of a file of Audio95479 and shows them in dialog 2.
 */
final class FileInfoCallback implements OnMetadataLoadedListener {

	final Audio95479 activity;
	final AudioItem item;

	FileInfoCallback(Audio95479 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		activity.removeDialog(3);
		activity.gettingTrackInfoItem = null;
		activity.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year empty rather than null.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// The scroll position is reset to 0, so the new info starts at the top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
}
