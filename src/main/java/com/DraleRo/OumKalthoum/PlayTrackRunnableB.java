package com.DraleRo.OumKalthoum;

/** Runnable class used to dismiss progress dialog, apply the loaded track data and show the track
 * info dialog */
final class PlayTrackRunnableB implements Runnable {
    /**
     * Dialog 3 goes first, then the track data is applied, dialog 2 is shown, and access$4100 runs
     * with the item's ID.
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

        Audio95502.access$3200(this.audio, this.item, this.track);

        Audio95502.access$4600(this.audio);

        // The dialog cancel and click listeners reset this flag to false.
        this.audio.infoDialogShown = true;
        this.audio.showDialog(2);

        Audio95502.access$4100(this.audio, this.item.getId());
    }
}
