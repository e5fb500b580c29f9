/*
 * Passes metadata for its own item to the activity's showTrackInfo and records some error URLs.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCacheListener implements PlaybackListener2 {
	final Audio94042 activity;
	final AudioItem item; 
	
	TrackInfoCacheListener(Audio94042 activity, AudioItem item){
		this.activity = activity;
		this.item = item;
	}
	
	public void onMetadata(TrackMetadata metadata) {
		activity.showTrackInfo(item, metadata);
	}

	public void onError(String url, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + url;
        // Only codes -3 and -1 act, storing the url in activity.lastHtml; any other code is
        // ignored.
        switch (errorCode){            
            case -3:
            case -1:
            	activity.lastHtml = url;
                break;                      
        }
    }
}
