/*
 * Replaces dialog 3 with dialog 2: loads the item and metadata into the activity's track info,
 * refreshes the track info views, and sets showingTrackInfo before showing the dialog.
 */
package com.DraleRo.OumKalthoum;

final class PlaybackStartRunnableV2 implements Runnable {
    final AudioItem item;
    final TrackMetadata callback;
    final Audio95486 audio;

    PlaybackStartRunnableV2(final Audio95486 audio, final AudioItem item,
            final TrackMetadata callback) {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.callback);
        this.audio.refreshTrackInfoViews();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
