/*
 * Posted when stream metadata for an Audio95423 item is already available. It swaps the loading
 * dialog for the track-info dialog, whose fields are filled by fillTrackInfo.
 */
package com.DraleRo.OumKalthoum;

final class Audio95423PrepareTask
implements Runnable {
    final Audio95423 audio;
    final AudioItem item;
    final TrackMetadata result;

    Audio95423PrepareTask(Audio95423 audio, AudioItem item, TrackMetadata result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    /**
     * Shows dialog 2 with the metadata already in hand. The url is checked only
     * after the dialog is requested.
     */
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.fillTrackInfo(this.item, this.result);
        // Reset to 0 so the info dialog opens scrolled to the top rather than at an offset left
        // from an earlier track.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.isNewHtml(this.item.getUri());
    }
}
