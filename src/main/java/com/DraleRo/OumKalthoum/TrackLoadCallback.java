package com.DraleRo.OumKalthoum;

/*
 * Receives the loaded track metadata; on error codes -3 and -1 it records the
 * URL that failed.
 */
final class TrackLoadCallback implements PlaybackListener2 {
    final Audio95485 audio;
    final AudioItem item;
    
    TrackLoadCallback(final Audio95485 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(final TrackMetadata callback) {
        this.audio.showTrackInfo(this.item, callback);
    }

    @Override
    public final void onError(final String url, final int error) {
        final String errorMessage = "onError: " + error + " for: " + url;
        switch (error) {
        // Only codes -3 and -1 record the URL in lastHtml; other codes leave the previous value in
        // place.
        case -3:
        case -1:
            this.audio.m_PreviousHtml = url;
            break;
        }
    }
}
