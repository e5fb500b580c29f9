/*
 * Audio94048 version of AudioTrackLoadListener. Metadata for the bound AudioItem goes to
 * showTrackInfo, and errors can at most record their message.
 */
package com.DraleRo.OumKalthoum;

final class PlayerTrackLoadListener implements PlaybackListener2 {
    final Audio94048 player;
    final AudioItem item;

    PlayerTrackLoadListener(Audio94048 player2, AudioItem item2) {
        this.player = player2;
        this.item = item2;
    }

    @Override // com.DraleRo.OumKalthoum.PlaybackListener2
    public final void onMetadata(TrackMetadata metadata) {
        this.player.showTrackInfo(this.item, metadata);
    }

    @Override // com.DraleRo.OumKalthoum.PlaybackListener2
    public final void onError(String message, int arg2) {
        String err = "onError: " + arg2 + " for: " + message;
        // Codes -3 and -1 keep the message in lastHtml; all other codes are dropped.
        switch (arg2) {
            case -3:
            case -1:
                this.player.lastHtml = message;
                return;
            default:
                return;
        }
    }
}
