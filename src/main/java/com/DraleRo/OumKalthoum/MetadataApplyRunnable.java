/*
 * Runnable that, after dialog 3 closes, applies a loaded TrackMetadata for one item to audio,
 * refreshes the display and opens dialog 2 with the playing flag set.
 */
package com.DraleRo.OumKalthoum;

final class MetadataApplyRunnable implements Runnable {
    final Audio95493 audio;
    final AudioItem item;
    final TrackMetadata result;

    MetadataApplyRunnable(Audio95493 paramAudio95493, AudioItem paramAudioItem, TrackMetadata paramTrackMetadata) {
        this.audio = paramAudio95493;
        this.item = paramAudioItem;
        this.result = paramTrackMetadata;
    }

    @Override
    public final void run() {
        // Order: close dialog 3, apply and show the metadata, set playing, open dialog 2.
        this.audio.removeDialog(3);
        this.audio.applyTrackMetadata(this.audio, this.item, this.result);
        this.audio.refreshTrackDisplay(this.audio);
        // Set before dialog 2 opens; ResetFlagOnClickListener and ResetFlagOnCancelListener clear
        // it again.
        this.audio.playing = true;
        this.audio.showDialog(2);
    }
}
