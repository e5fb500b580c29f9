/*
 * Forwards metadata to postTrackInfo and, for error codes -1 and -3, stores the message in
 * lastHtml; other codes change nothing.
 */
package com.DraleRo.OumKalthoum;

// Playback listener for Audio95476
final class PlaybackCallback implements PlaybackListener2 {

    final AudioItem item;
    final Audio95476 audio;

    PlaybackCallback(Audio95476 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onMetadata(TrackMetadata metadata) {
        // Always reports against the item captured at construction.
        audio.postTrackInfo(item, metadata);
    }

    @Override
    public void onError(String message, final int errorCode) {
        String logMessage = "onError: " + errorCode + " for: " + message;
        switch (errorCode) {
            case -1:
            case -3:
                audio.lastHtml = message;
                break;
        }
    }
}
