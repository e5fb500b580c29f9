/*
 * Swaps dialog 3 for the track-info dialog (2), filled from an item and its stream metadata and
 * scrolled to the top.
 */
package com.DraleRo.OumKalthoum;

final class PlayTrackRunnable8 implements Runnable {
    final Audio94041 audioPlayer;
    final AudioItem item;
    final TrackMetadata stream;
    
    PlayTrackRunnable8(Audio94041 audio, AudioItem audioitem, TrackMetadata trackMetadata) {
        audioPlayer = audio;
        item = audioitem;
        stream = trackMetadata;
    }

    @Override
    public void run() {
        audioPlayer.removeDialog(3);
        // The fields are set before showDialog so the dialog reads this item's data and a scroll
        // offset of 0.
        audioPlayer.setTrackInfo(item, stream);
        audioPlayer.trackInfoScrollY = 0;
        audioPlayer.showingTrackInfo = true;
        audioPlayer.showDialog(2);
    }
}
