/*
 * Replaces dialog 3 with dialog 2 after prepareTrackInfo takes in the item and metadata and
 * prepareTrackInfoDialog readies the dialog; showingTrackInfo is set before the dialog is shown.
 */
package com.DraleRo.OumKalthoum;

final class PrepareTrackRunnableAlt implements Runnable {
	final Audio95492 activity;
	final AudioItem item;
	final TrackMetadata callback;
	PrepareTrackRunnableAlt(Audio95492 p1,AudioItem p2,TrackMetadata p3) {
		activity=p1;
		item=p2;
		callback=p3;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.prepareTrackInfo(item,callback);
		activity.prepareTrackInfoDialog();
		activity.showingTrackInfo=true;
		activity.showDialog(2);
	}
}
