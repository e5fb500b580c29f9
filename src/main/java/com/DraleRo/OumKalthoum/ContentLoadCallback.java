/*
 * Metadata callback bound to one item of Audio95474: it clears the activity's pending item and
 * info task, copies the title and description from the item and the tags from the result into the
 * activity's fields, then swaps dialog 3 for dialog 2.
 */
package com.DraleRo.OumKalthoum;

/**
 * Helper class for {@link Audio95474}: receives the tags of a file and shows them in dialog 2.
 */
final class ContentLoadCallback implements OnMetadataLoadedListener {

	final Audio95474 activity;
	final AudioItem item;

	ContentLoadCallback(Audio95474 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void onMetadataLoaded(TrackInfo info) {
		activity.removeDialog(3);
		Audio95474.clearPendingItem(activity);
		activity.trackInfoTitle = item.getTitle();
		// A null result gives empty strings rather than nulls, so the dialog never reads a null
		// artist, album or year.
		if(info != null) {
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
		Audio95474.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		Audio95474.clearInfoTask(activity);
		// Every field is set before showDialog(2), so the dialog is built from this item's values.
		activity.showDialog(2);
	}
}
