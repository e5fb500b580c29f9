/*
 * Switches the screen from loading to result: removes dialog 3, loads the metadata into the
 * activity's track-info fields, scrolls back to the top, marks the info as showing and opens
 * dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class PlaybackStartRunnable2 implements Runnable {
    final Audio95494 audio;
    final AudioItem item;
    final TrackMetadata loadResult;

    PlaybackStartRunnable2(Audio95494 audio, AudioItem item, TrackMetadata loadResult) {
        this.audio = audio;
        this.item = item;
        this.loadResult = loadResult;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.loadResult);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
