/*
 * Playback listener for one item on Audio95493 that passes metadata on with that item and stores
 * the failing file for error codes -3 and -1.
 */
package com.DraleRo.OumKalthoum;

final class TrackErrorListener2 implements PlaybackListener2 {
    final Audio95493 audio;
    final AudioItem item;

    TrackErrorListener2(Audio95493 paramAudio95493, AudioItem paramAudioItem) {
        this.audio = paramAudio95493;
        this.item = paramAudioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata paramTrackMetadata) {
        // The item captured at construction goes along, tying the metadata to it.
        this.audio.applyMetadata(this.audio, this.item, paramTrackMetadata);
    }

    @Override
    public final void onError(String paramString, int paramInt) {
        new StringBuilder().append("onError: ").append(paramInt).append(" for: ").append(paramString).toString();
        // Codes -3 and -1 record the file; any other code is ignored.
        switch (paramInt) {
            case -3:
            case -1:
                this.audio.failedFile = paramString;
                break;
            default:
                break;
        }
    }
}
