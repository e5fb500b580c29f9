/*
 * Playback listener for one item on Audio95492 that forwards loaded metadata for that item and
 * records the file from error codes -3 and -1.
 */
package com.DraleRo.OumKalthoum;

final class PlayerErrorListener implements PlaybackListener2 {
    final Audio95492 audio;
    final AudioItem item;

    PlayerErrorListener(Audio95492 paramAudio95492, AudioItem paramAudioItem) {
        this.audio = paramAudio95492;
        this.item = paramAudioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata paramTrackMetadata) {
        // The item captured at construction is passed along, so metadata is always tied to that
        // item.
        Audio95492.applyMetadata(this.audio, this.item, paramTrackMetadata);
    }

    @Override
    public final void onError(String paramString, int paramInt) {
        new StringBuilder().append("onError: ").append(paramInt).append(" for: ").append(paramString).toString();
        // Only codes -3 and -1 set failedFile; every other code leaves it unchanged.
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
