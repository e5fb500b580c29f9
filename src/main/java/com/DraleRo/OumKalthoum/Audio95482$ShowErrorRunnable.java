/*
 * Runnable that ends a pending track info request without metadata. It removes dialog 3, clears
 * loadTask and pendingItem, blanks artist, album, year and the shoutcast text, and opens dialog 2
 * scrolled to the top. showingTrackInfo is raised before showDialog(2), which is the last step.
 */
package com.DraleRo.OumKalthoum;

final class Audio95482$ShowErrorRunnable implements Runnable {
    final Audio95482 activity;
    final AudioItem item;

    Audio95482$ShowErrorRunnable(Audio95482 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and description.
     */
    public final void run() {
        activity.removeDialog(3);
        activity.loadTask = null;
        activity.pendingItem = null;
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
