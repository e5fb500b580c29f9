/*
 * Passes playback callbacks for one captured audio item to the owner. Metadata goes to
 * loadTrackInfo together with that item. An error with code -1 or -3 stores its string in the
 * owner's lastHtml.
 */
package com.DraleRo.OumKalthoum;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            PlaybackListener2, Audio95412, AudioItem, TrackMetadata

final class PlayerListenerA
    implements PlaybackListener2
{

    final Audio95412 owner;
    final AudioItem currentItem;

    PlayerListenerA(Audio95412 audio95412, AudioItem audioitem)
    {
        owner = audio95412;
        currentItem = audioitem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackmetadata)
    {
        owner.loadTrackInfo(currentItem, trackmetadata);
    }

    @Override
    public final void onError(String s, int i)
    {
        String s1 = (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
        // Code -2 and every code other than -1 and -3 return at once. For example, code -3 with
        // string s leaves lastHtml equal to s.
        switch (i)
        {
        case -2: 
        default:
            return;

        case -3: 
        case -1: 
            break;
        }
        owner.lastHtml = s;
    }
}
