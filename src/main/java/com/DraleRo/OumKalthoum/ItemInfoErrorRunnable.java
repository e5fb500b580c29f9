/*
 * Fallback for Audio95421 that shows an item's info without any tags, after clearing the pending
 * item and the info task.
 */
package com.DraleRo.OumKalthoum;

/**
 * Shows the info dialog with only the item's title and detail; every other field is empty. Dialog
 * 3 is dropped first.
 */
final class ItemInfoErrorRunnable implements Runnable {
	final Audio95421 owner;
	final AudioItem item;

	ItemInfoErrorRunnable(Audio95421 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		// Removed before showDialog(2), so the progress dialog does not stay under the info
		// dialog.
		this.owner.removeDialog(3);
		this.owner.pendingItem = null;
		this.owner.infoTask = null;
		this.owner.trackInfoTitle = this.item.getTitle();
		this.owner.trackInfoArtist = "";
		this.owner.trackInfoAlbum = "";
		this.owner.trackInfoYear = "";
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.item.getDescription();
		// The scroll is reset to the top for the new text.
		this.owner.trackInfoScrollY = 0;
		this.owner.showingTrackInfo = true;
		this.owner.showDialog(2);
	}
}
