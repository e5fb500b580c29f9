package com.DraleRo.OumKalthoum;

// Callback receiving the metadata of an item, or the error raised while getting it
final class Audio95416ItemCallback implements PlaybackListener2 {
	// The item whose metadata is requested
	final AudioItem item;
	// The outer object associated with the callback
	final Audio95416 audio;

	// Default constructor
	Audio95416ItemCallback(Audio95416 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	// Hands the loaded metadata over to the activity
	@Override
	public final void onMetadata(TrackMetadata metadata) {
		// The requested item is passed along with its metadata so the activity can tell which item
		// the metadata belongs to.
		audio.postTrackInfo(item, metadata);
	}

	// Keeps the message for the error codes -3 and -1
	@Override
	public final void onError(String errorMessage, int errorCode) {
		String error = "onError: " + errorCode + " for: " + errorMessage;
		switch(errorCode) {
		case -3:
		case -1:
			// Only codes -3 and -1 store the message in lastHtml; any other code leaves lastHtml
			// as it was.
			audio.lastHtml = errorMessage;
			break;
		default:
			break;
		}
	}
}
