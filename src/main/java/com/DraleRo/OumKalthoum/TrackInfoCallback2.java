/*
 * Fills the track info fields once metadata loading finishes, then opens dialog 2. Title and
 * description come from the item. Artist, album and year come from the loaded info, or are blank
 * when it is null, and shoutcast is always blanked. Dialog 3, the pending item and the task
 * reference are all cleared before the dialog is requested.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCallback2 implements OnMetadataLoadedListener
{
    final AudioItem item;
    final Audio95480 activity;
    
    TrackInfoCallback2(final Audio95480 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onMetadataLoaded(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoTask = null;
        this.activity.showDialog(2);
    }
}
