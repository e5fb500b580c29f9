/*
 * Playback listener bound to one item. Metadata is passed to handleTrackLoaded together with that
 * item. An error with code -1 or -3 stores the stage string in lastHtmlContent, and any other code
 * changes nothing.
 */
package com.DraleRo.OumKalthoum;

final class TrackLoadCallback3 implements PlaybackListener2 {
    final Audio95498 owner;
    final AudioItem item;

    TrackLoadCallback3(Audio95498 audio, AudioItem audioItem) {
        this.owner = audio;
        this.item = audioItem;
    }

    public final void onMetadata(TrackMetadata metadata) {
        Audio95498.handleTrackLoaded(this.owner, this.item, metadata);
    }

    public final void onError(String stage, int code) {
        String errorType = "onError: " + code + " for: " + stage;
        // Both codes share one branch, so the stage text is stored the same way either way.
        switch (code) {
            case -3:
            case -1:
            	this.owner.lastHtmlContent = stage;
            	break;
            default:
            	break;
        }
    }
}
