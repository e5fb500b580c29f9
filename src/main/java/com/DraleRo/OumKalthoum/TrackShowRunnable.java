/*
 * Closes dialog 3, hands the item and its loaded metadata to setTrackInfo, resets the scroll to
 * the top, marks track info as showing and opens dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackShowRunnable implements Runnable {
    final Audio95416 audio;
    final TrackMetadata loadedTrack;
    final AudioItem item;

    TrackShowRunnable(Audio95416 audio, AudioItem audioitem, TrackMetadata trackmetadata) {
        this.audio = audio;
        item = audioitem;
        loadedTrack = trackmetadata;

    }

    public final void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, loadedTrack);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
