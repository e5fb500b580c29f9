/*
 * Runs for one item on an Audio95479 screen: it closes dialog 3, forgets the pending item and
 * task, blanks artist, album, year and shoutcast, and opens dialog 2 at scroll offset 0.
 */
package com.DraleRo.OumKalthoum;

/**
 * Shows dialog 2 with only the item's own title and description, when its file could not be
 * opened.
 */
final class TrackInfoFileErrorRunnable implements Runnable {

	final Audio95479 activity;
	final AudioItem item;

	TrackInfoFileErrorRunnable(Audio95479 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.gettingTrackInfoItem = null;
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
