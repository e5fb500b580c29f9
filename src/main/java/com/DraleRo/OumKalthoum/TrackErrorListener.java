/*
 * Playback callback for one item: metadata goes to audio.loadTrackInfo along with that item, and
 * error codes -1 and -3 record the failing filename in audio.lastBadHtml. Other codes are ignored.
 */
package com.DraleRo.OumKalthoum;

final class TrackErrorListener implements PlaybackListener2 {
	final Audio95483 audio;
	final AudioItem item;
	
	TrackErrorListener(Audio95483 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	public final void onMetadata(TrackMetadata metadata) {
		audio.loadTrackInfo(item, metadata);
	}

	public final void onError(String filename, int error) {
		String errorString = "onError: " + error + " for: " + filename;
		
		switch (error) {
		case -1:
			audio.lastBadHtml = filename;
			break;
		case -3:
			audio.lastBadHtml = filename;
			break;
		default:
			break;
		}
		
	}
}
