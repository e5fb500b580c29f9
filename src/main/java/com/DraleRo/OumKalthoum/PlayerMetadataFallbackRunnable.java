/*
 * Shows the track info dialog without fetched metadata: the title and description come from the
 * item, artist, album, year and shoutcast are blanked, and the loading state is cleared first.
 */
package com.DraleRo.OumKalthoum;

final class PlayerMetadataFallbackRunnable implements Runnable {
    final Audio94056 activity;
    final AudioItem item;

    PlayerMetadataFallbackRunnable(final Audio94056 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dismiss the loading dialog
        activity.removeDialog(3);

        activity.metadataTask = null;

        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";

        activity.trackInfoShoutcast = "";

        activity.trackInfoDescription = item.getDescription();

        // Resetting the saved offset makes a later scroll restore go to the top.
        activity.scrollY = 0;
        activity.trackInfoShowing = true;
        activity.showDialog(2);
    }
}
