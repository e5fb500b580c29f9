/*
 * Receives playback callbacks for one item on Audio94040, forwarding stream metadata and keeping
 * the message of certain errors.
 */
package com.DraleRo.OumKalthoum;

final class PlaybackListener3 implements PlaybackListener2 {
    final Audio94040 audioPlayer;
    final AudioItem item;

    PlaybackListener3(Audio94040 audio, AudioItem item) {
        audioPlayer = audio;
        this.item = item;
    }

    @Override
    public void onMetadata(TrackMetadata trackStream) {
        // The item captured at construction is paired with the metadata, so the posted info
        // belongs to the item this listener was made for.
        audioPlayer.postTrackInfoTask(item, trackStream);
    }

    @Override
    public void onError(String msg, int err) {
        String s = "onError: " + err + " for: " + msg;

        // Only codes -3 and -1 store the message in lastBad7Html; every other code is ignored.
        switch (err) {
            case -3:
            case -1:
                audioPlayer.lastBad7Html = msg;
                break;
            default:
                break;
        }
    }
}
