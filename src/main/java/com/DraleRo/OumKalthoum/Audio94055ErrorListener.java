/*
 * Receives the result of a track lookup for one item. Metadata is passed on to showTrackInfo, and
 * error codes -1 and -3 store the returned data in lastHtml, while other codes change nothing.
 */
package com.DraleRo.OumKalthoum;

/**
 * Listener for track info lookups.
 */
final class Audio94055ErrorListener implements PlaybackListener2 {
	private final Audio94055 audio;
	private final AudioItem item;
	
	Audio94055ErrorListener(Audio94055 a, AudioItem i) {
		audio = a;
		item = i;
	}

    @Override
    public final void onMetadata(TrackMetadata res) {
    	audio.showTrackInfo(item, res);
    }
    
    @Override
    public final void onError(String data, int code) {    	
		String msg = "onError: " + code + " for: " + data;
    	switch (code) {
    	case -3:
    	case -1:
    		audio.lastHtml = data;
    	default:
    	}
    }
}
