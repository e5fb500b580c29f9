package com.DraleRo.OumKalthoum;

/**
 * Shows the info dialog with only the item's title and detail; every other field is empty. Dialog
 * 3 is dropped first.
 */
final class BlankInfoRunnable implements Runnable {
	final Audio95421 owner;
	final AudioItem item;

	BlankInfoRunnable(Audio95421 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		this.owner.removeDialog(3);
		Audio95421.clearTrackInfo(this.owner);
		Audio95421.resetTrackInfoView(this.owner);
		this.owner.trackInfoTitle = this.item.getTitle();
		this.owner.trackInfoArtist = "";
		this.owner.trackInfoAlbum = "";
		this.owner.trackInfoYear = "";
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDetail = this.item.getDetail();
		Audio95421.updateControls(this.owner);
		this.owner.showingTrackInfo = true;
		this.owner.showDialog(2);
	}
}
