/*
 * Shows the track info dialog for the captured item with no metadata. It removes dialog 3, clears
 * the task and pending item through the owner's helpers, copies the title and description from the
 * item, blanks the other fields, resets the scroll offset and shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            Audio95413, AudioItem

final class TrackLoadTaskB
    implements Runnable
{

    final Audio95413 owner;
    final AudioItem currentItem;

    TrackLoadTaskB(Audio95413 audio95413, AudioItem audioitem)
    {
        owner = audio95413;
        currentItem = audioitem;
    }

    @Override
    public final void run()
    {
        // The loading dialog is removed before the info dialog opens, so the two are never shown
        // together.
        owner.removeDialog(3);
        Audio95413.clearInfoTask(owner);
        Audio95413.clearPendingItem(owner);
        owner.trackInfoTitle = currentItem.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = currentItem.getDescription();
        Audio95413.resetTrackInfoScrollY(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
