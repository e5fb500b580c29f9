/*
 * Opens dialog 2 for an item without loaded metadata: after removing dialog 3 and clearing
 * activeTask and pendingItem, it fills the trackInfo fields from the item's title and description,
 * blanks the rest, resets scrollY and sets showingTrackInfo.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoRunnable8 implements Runnable {

	final Audio94046 activity;
	final AudioItem item;

	TrackInfoRunnable8(final Audio94046 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.activeTask = null;
		activity.pendingItem = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.scrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
