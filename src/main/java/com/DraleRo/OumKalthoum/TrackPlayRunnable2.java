/*
 * Runs on Audio95497 in a fixed order: dialog 3 is removed first, then showTrackInfo and
 * refreshTrackInfoViews run. Only after that is showingTrackInfo set and dialog 2 opened.
 */
package com.DraleRo.OumKalthoum;

final class TrackPlayRunnable2 implements Runnable {
    final Audio95497 audio;
    final AudioItem item;
    final TrackMetadata source;

    TrackPlayRunnable2(Audio95497 audio, AudioItem item, TrackMetadata source) {
        this.audio = audio;
        this.item = item;
        this.source = source;
    }

    /**
     * Shows the info dialog for the item from source.
     */
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.showTrackInfo(this.item, this.source);
        Audio95497.refreshTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
