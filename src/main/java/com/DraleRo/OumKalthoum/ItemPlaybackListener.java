/*
 * Passes playback callbacks for one fixed item to Audio95486: metadata goes to updateTrackInfo
 * together with that item, and error codes -1 and -3 store the string argument in lastHtml.
 */
package com.DraleRo.OumKalthoum;

final class ItemPlaybackListener implements PlaybackListener2 {
    final Audio95486 audio;

    final AudioItem item;

    ItemPlaybackListener(Audio95486 audio95486, AudioItem item)
    {

        super();


        this.audio = audio95486;
        this.item = item;

	}

    @Override
    public final void onMetadata(TrackMetadata trackmetadata) {

    	this.audio.updateTrackInfo(this.item, trackmetadata);

    }

    @Override
    public final void onError(String as, int i) {

        String s;


        s = "onError: "+i+" for: "+as;
        // Only codes -3 and -1 record the string; any other code leaves lastHtml as it was.
        switch(i) {
	        case -3:
	        case -1:
	            this.audio.lastHtml = as;
	            break;
	        default:
	            break;
        }

        return;

    }

}
