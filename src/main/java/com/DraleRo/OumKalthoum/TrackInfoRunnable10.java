/*
 * Shows the info dialog with only what the item itself holds. The title and description are copied
 * in, every other field is blanked, and no task or pending track is left recorded.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoRunnable10 implements Runnable {
	final Audio95424 activity;
	final AudioItem item;

	TrackInfoRunnable10(Audio95424 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
	// close any previous dialog
	activity.removeDialog(3);
	activity.infoTask = null;
	activity.pendingTrack = null;
	activity.infoTitle = item.getTitle();
	// These are blanked so that values from an earlier track never appear for this one.
	activity.infoArtist = "";
	activity.infoAlbum = "";
	activity.infoYear = "";
	activity.infoShoutcast = "";
	activity.infoLink = item.getDescription();
	activity.scrollY = 0;
	activity.showingTrackInfo = true;
	activity.showDialog(2);
	}
}
