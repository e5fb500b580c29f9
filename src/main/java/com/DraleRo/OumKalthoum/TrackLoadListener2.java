/*
 * Passes loaded metadata for its item to postTrackInfo. On error code -3 or -1 the given string is
 * stored in lastHtml; other codes leave the activity unchanged.
 */
package com.DraleRo.OumKalthoum;

final class TrackLoadListener2 implements PlaybackListener2 {
    final Audio95415 audio;
    final AudioItem item;

    TrackLoadListener2(Audio95415 audio, AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;
    }

    public final void onMetadata(TrackMetadata trackmetadata) {
        audio.postTrackInfo(item, trackmetadata);
    }

    public final void onError(String s, int i) {
        String s1 = "onError: " + i + " for: " + s;
        switch (i) {
        case -3: 
        case -1: 
            audio.lastHtml = s;
            break;
        }
    }
}
