/*
 * Playback callbacks for one item: an error with code -1 or -3 saves the message as lastBadHtml,
 * and metadata is forwarded to the screen together with the item.
 */
package com.DraleRo.OumKalthoum;

final class TrackPlaybackListener implements PlaybackListener2{
	
	@Override
	public final void onError(String message, int bytes_received) {
		final String msg = "onError: " + bytes_received + " for: " + message;
		
		// remember the source that failed
		switch (bytes_received) {
			
			case -3:
			case -1: {
				screen.lastBadHtml = message;
			}
			break;
			
			// Other codes are ignored, leaving lastBadHtml as it was.
			default: break;
		}
	}
	
	@Override
	public final void onMetadata(TrackMetadata metadata) {
		AudioItem item = this.item;
		screen.postTrackMetadata(item, metadata);
	}
	
	final Audio95495 screen;
	final AudioItem item;
		
		TrackPlaybackListener(Audio95495 screen, AudioItem item) {
			this.screen = screen;
			this.item = item;
		}
	
}
