/*
 * Bound to one item when a metadata load starts, and called once when it ends. It clears
 * pendingLoader and pendingTrackItem, copies the title and description from the item, takes
 * artist, album and year from the result, resets the scroll, and shows dialog 2 after removing
 * dialog 3.
 */
package com.DraleRo.OumKalthoum;

/**
 * File or asset metadata callback for one item of Audio94038: fills the track info fields and
 * swaps the "getting track info" dialog for the track info dialog.
 */
final class InfoCallback2 implements OnMetadataLoadedListener
{
    final Audio94038 activity;
    final AudioItem item;

    InfoCallback2(final Audio94038 activity, final AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final TrackInfo info)
    {
        // Dialog 3 is removed rather than dismissed, so it is built anew the next time.
        activity.removeDialog(3);
        activity.pendingLoader = null;
        activity.trackInfoTitle = item.getTitle();
        // Null metadata gives empty strings, so the dialog hides artist, album and year.
        activity.trackInfoArtist = info != null ? info.getArtist() : "";
        activity.trackInfoAlbum = info != null ? info.getAlbum() : "";
        activity.trackInfoYear = info != null ? info.getYear() : "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        // showingTrackInfo is set before showDialog and is cleared again by InfoDismissListener or
        // InfoOkListener2.
        activity.showingTrackInfo = true;
        activity.pendingTrackItem = null;
        activity.showDialog(2);
    }
}
