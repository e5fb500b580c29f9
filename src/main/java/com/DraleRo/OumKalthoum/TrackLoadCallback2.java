/*
 * Reports the outcome of loading one AudioItem to the activity: metadata goes on to the track-info
 * path, and an error only updates lastBadHtml.
 */
package com.DraleRo.OumKalthoum;

final class TrackLoadCallback2 implements PlaybackListener2 {
	final Audio95491 activity;
	final AudioItem item;
	TrackLoadCallback2(Audio95491 p1,AudioItem p2) {
		activity=p1;
	    item=p2;
	}

	@Override
	public final void onMetadata(TrackMetadata metadata) {
		// A successful load hands the item and its metadata to onTrackInfoReady.
		activity.onTrackInfoReady(item,metadata);
	}

	@Override
	public final void onError(String url,int errorCode) {
		String message="onError: "+errorCode+" for: "+url;
		// Only codes -3 and -1 record the URL; for example, code -2 leaves lastBadHtml unchanged.
		switch(errorCode) {
		    case -3:
		    case -1:
		    	activity.lastBadHtml=url;
	        	break;
		    default:
		    	break;
		}
	}
}
