package com.DraleRo.OumKalthoum;

/** Runnable class used to dismiss progress dialog, apply the loaded track data and show the track
 * info dialog */
final class PlayTrackRunnableB implements Runnable {
    /**
     * Dialog 3 goes first, then the track data is applied, dialog 2 is shown, and hasNewHtml checks
     * the item's URI.
     */
    final Audio95502 audio;
    final AudioItem item;
    final TrackMetadata track;

    PlayTrackRunnableB(Audio95502 audio, AudioItem item, TrackMetadata track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);

        this.audio.showStreamInfo(this.item, this.track);

        this.audio.trackInfoScrollY = 0;

        // The dialog cancel and click listeners reset this flag to false.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.hasNewHtml(this.item.getUri());
    }
}
