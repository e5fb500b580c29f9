/*
 * Opens the track info dialog with metadata captured at construction. It removes dialog 3, lets
 * the owner's fillTrackInfo fill the fields from the item and that metadata, resets the scroll
 * offset, sets showingTrackInfo and shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            Audio95413, AudioItem, TrackMetadata

final class TrackStartTaskB
    implements Runnable
{

    final Audio95413 owner;
    final AudioItem currentItem;
    final TrackMetadata trackData;

    TrackStartTaskB(Audio95413 audio95413, AudioItem audioitem, TrackMetadata trackmetadata)
    {
        owner = audio95413;
        currentItem = audioitem;
        trackData = trackmetadata;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audio95413.fillTrackInfo(owner, currentItem, trackData);
        Audio95413.resetTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
