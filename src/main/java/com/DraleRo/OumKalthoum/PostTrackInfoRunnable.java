/*
 * Captures the player, item and metadata at construction, so the dialog swap can run later, for
 * example when posted to the UI thread, with exactly those values.
 */
package com.DraleRo.OumKalthoum;

/**
 * Swaps the "getting track info" dialog for the track info dialog, filled from the item and its
 * stream metadata.
 */
final class PostTrackInfoRunnable implements Runnable {
    final Audio94040 audioPlayer;
    final AudioItem item;
    final TrackMetadata stream;

    PostTrackInfoRunnable(Audio94040 audio, AudioItem audioitem, TrackMetadata trackMetadata) {
        audioPlayer = audio;
        item = audioitem;
        stream = trackMetadata;
    }

    @Override
    public void run() {
        audioPlayer.removeDialog(3);
        audioPlayer.postTrackInfo(item, stream);
        // The scroll offset and the showing flag are set before showDialog(2), so both are in
        // place when the dialog is built.
        audioPlayer.trackInfoScrollY = 0;
        audioPlayer.showingTrackInfo = true;
        audioPlayer.showDialog(2);
    }
}
