package com.DraleRo.OumKalthoum;

/**
 * Applies the looked-up track info and shows the track-info dialog on the UI thread.
 */
final class Audio94055PlayTask implements Runnable {
	private final Audio94055 audio;
	private final AudioItem item;
	private final TrackMetadata result;
	
	Audio94055PlayTask(Audio94055 a, AudioItem i, TrackMetadata res) {
		audio = a;
		item = i;
		result = res;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.setTrackInfo(item, result);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);				
	}
}
