/*
 * Runnable for Audio95496 that closes dialog 3, passes the item and metadata to the screen's
 * static helpers, then marks track info as showing and opens dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class PlayTrackRunnableCompact implements Runnable {
	
	@Override
	public final void run() {
		screen.removeDialog(3);
		AudioItem item = this.item;
		TrackMetadata metadata = this.result;
		Audio95496.showTrackInfo(screen, item, metadata);
		Audio95496.resetPlaybackView(screen);
		screen.showingTrackInfo = true;
		screen.showDialog(2);
		
	}
	
	final Audio95496 screen;
	final AudioItem item;
	final TrackMetadata result;

		PlayTrackRunnableCompact(Audio95496 screen, AudioItem item, TrackMetadata result) {
			this.screen = screen;
			this.item = item;
			this.result = result;
		}
	
}
