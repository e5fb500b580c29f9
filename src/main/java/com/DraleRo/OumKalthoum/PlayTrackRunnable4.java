/*
 * Closes dialog 3, applies the given metadata for the item to the screen, resets the info scroll
 * position to 0 and opens dialog 2 with showingTrackInfo set.
 */
package com.DraleRo.OumKalthoum;

final class PlayTrackRunnable4 implements Runnable {
	
	@Override
	public final void run() {
		screen.removeDialog(3);
		AudioItem item = this.item;
		TrackMetadata metadata = this.result;
		screen.applyTrackMetadata(item, metadata);
		screen.trackInfoScrollY = 0;
		screen.showingTrackInfo = true;
		screen.showDialog(2);
		
	}
	
	final Audio95495 screen;
	final AudioItem item;
	final TrackMetadata result;

		PlayTrackRunnable4(Audio95495 screen, AudioItem item, TrackMetadata result) {
			this.screen = screen;
			this.item = item;
			this.result = result;
		}
	
}
