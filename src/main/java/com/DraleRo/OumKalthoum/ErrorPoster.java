/*
 * Runnable for Audio94038's failure path: it clears the pending loader and item, fills the track
 * info fields from the item alone with empty tag fields, resets the scroll, and replaces dialog 3
 * with dialog 2.
 */
package com.DraleRo.OumKalthoum;

/**
 * Shows Audio94038's track info dialog without metadata, when the asset could not be opened.
 */
final class ErrorPoster implements Runnable
{
    final Audio94038 activity;
    final AudioItem item;

    ErrorPoster(final Audio94038 activity, final AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // The progress dialog goes before dialog 2 opens, so the two are not shown together.
        activity.removeDialog(3);
        activity.pendingLoader = null;
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
