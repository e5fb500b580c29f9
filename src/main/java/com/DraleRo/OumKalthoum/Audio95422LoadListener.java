/*
 * Relays metadata loaded for one fixed item to the activity's onTrackInfoLoaded. On errors it
 * keeps the failing HTML for later use.
 */
package com.DraleRo.OumKalthoum;

final class Audio95422LoadListener
implements PlaybackListener2 {
    final Audio95422 audio;
    final AudioItem item;

    Audio95422LoadListener(Audio95422 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata info) {
        this.audio.onTrackInfoLoaded(this.item, info);
    }

    @Override
    public final void onError(String html, int errorCode) {
        String errorMsg = "onError: " + errorCode + " for: " + html;
        switch (errorCode) {
            // Codes -3 and -1 share one branch, storing the HTML in lastBadHtml; every other error
            // code is ignored.
            case -3: 
            case -1: {
                this.audio.lastBadHtml = html;
            }
        }
    }
}
