package com.DraleRo.OumKalthoum;

/** Runnable class used to dismiss progress dialog, apply the loaded track data and show the track
 * info dialog */
final class PlayTrackRunnable5 implements Runnable {
    final Audio95501 audio;
    final AudioItem item;
    final TrackMetadata track;

    PlayTrackRunnable5(Audio95501 audio, AudioItem item, TrackMetadata track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first, then the track data is applied and dialog 2 is shown.
        this.audio.removeDialog(3);

        audio.showStreamInfo(item, track);

        audio.infoScrollY = 0;

        // DialogCancelListener5 and DialogClickListener3 set this back to false.
        audio.infoDialogShown = true;
        audio.showDialog(2);

    }
}
