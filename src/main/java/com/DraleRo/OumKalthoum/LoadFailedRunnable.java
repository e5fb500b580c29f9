/*
 * Dismisses dialog 3 and clears the activity's pending item and info task through Audio95474's
 * static helpers. It then writes all six track-info fields and resets the scroll before dialog 2
 * is shown.
 */
package com.DraleRo.OumKalthoum;

/**
 * Helper class for {@link Audio95474}: shows dialog 2 with only the item's own title and
 * description, when its file could not be opened.
 */
final class LoadFailedRunnable implements Runnable {

	final Audio95474 activity;
	final AudioItem item;

	LoadFailedRunnable(Audio95474 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void run() {
		activity.removeDialog(3);
		Audio95474.clearPendingItem(activity);
		Audio95474.clearInfoTask(activity);
		activity.trackInfoTitle = item.getTitle();
		// The other four fields are blanked rather than left alone, so values from an earlier item
		// cannot appear beside this item's title.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio95474.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
