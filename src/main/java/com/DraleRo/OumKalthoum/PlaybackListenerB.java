/*
 * Receives playback callbacks for one item on Audio94041, showing stream metadata and keeping the
 * message of certain errors.
 */
package com.DraleRo.OumKalthoum;

final class PlaybackListenerB implements PlaybackListener2 {
    final Audio94041 audioPlayer;
    final AudioItem item;

    PlaybackListenerB(Audio94041 audio, AudioItem audioitem) {
        audioPlayer = audio;
        item = audioitem;
    }

    @Override
    public void onMetadata(TrackMetadata trackStream) {
        // The metadata is shown with the item captured at construction.
        audioPlayer.showTrackInfo(item, trackStream);
    }

    @Override
    public void onError(String msg, int err) {
        String s = "onError: " + err + " for: " + msg;

        // Codes -3 and -1 store the message in lastHtml; any other code leaves it unchanged.
        switch (err) {
            case -3:
            case -1:
                audioPlayer.lastHtml = msg;
                break;
            default:
                break;
        }
    }
}
