/*
 * Receives results for one AudioItem of Audio95477. Metadata goes to showTrackInfo together with
 * that item, and certain error codes record the message on the activity; nothing is returned to
 * the caller.
 */
package com.DraleRo.OumKalthoum;

// Playback listener for Audio95477
final class Audio95477$SecondaryPlaybackCallback implements PlaybackListener2 {

    final AudioItem item;
    final Audio95477 audio;

    Audio95477$SecondaryPlaybackCallback(Audio95477 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onMetadata(TrackMetadata metadata) {
        // The item captured at construction is passed along, so the metadata is shown against the
        // item the request was made for.
        audio.showTrackInfo(item, metadata);
    }

    /**
     * Only error codes -1 and -3 store the message in lastHtml on Audio95477. Other codes are
     * ignored, and the log text is never used.
     */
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
