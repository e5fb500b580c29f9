/*
 * Relays playback events for one Audio95499 item. Metadata goes with the item to startTrackInfo.
 */
package com.DraleRo.OumKalthoum;

final class PlaybackCallbacks
    implements PlaybackListener2
{
    final Audio95499 audio;
    final AudioItem item;

    PlaybackCallbacks(Audio95499 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata)
    {
        audio.startTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String s, int i)
    {
        String msg = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        // Error codes -3 and -1 store the reported string in lastUrl; every other code is ignored.
        switch (i)
        {
        case -3:
        case -1:
            audio.lastUrl = s;
            break;
        default:
            break;
        }
    }
}
