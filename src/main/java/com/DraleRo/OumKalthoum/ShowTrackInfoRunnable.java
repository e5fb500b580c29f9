/*
 * Opens the track info dialog with only the item's own title and description. It removes dialog 3,
 * clears the pending item and the task, blanks artist, album, year and shoutcast, resets the
 * scroll to the top and then shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class ShowTrackInfoRunnable implements Runnable
{
    final AudioItem item;
    final Audio95480 activity;
    
    ShowTrackInfoRunnable(final Audio95480 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
