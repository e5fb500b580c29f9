/*
 * Receives loaded track metadata, dismisses the loading dialog and copies artist, album and year
 * into the activity's track fields, or blanks them when info is null. It then shows the track info
 * dialog with the scroll offset reset.
 */
package com.DraleRo.OumKalthoum;

final class PlayerMetadataListener implements OnMetadataLoadedListener {
    final Audio94056 activity;
    final AudioItem item;

    PlayerMetadataListener(final Audio94056 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final TrackInfo info) {
        // Dismiss the loading dialog
        activity.removeDialog(3);

        // Cancel metadata fetch failure timeout
        activity.metadataTask = null;

        // The title and description always come from the item, not from the loaded info.
        activity.trackInfoTitle = item.getTitle();

        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";

        activity.trackInfoDescription = item.getDescription();

        // Show the track info dialog
        activity.scrollY = 0;

        // Every field and flag is set before showDialog(2) at the end.
        activity.trackInfoShowing = true;

        // Hide the metadata loading progress bar
        activity.pendingItem = null;

        activity.showDialog(2);
    }
}
