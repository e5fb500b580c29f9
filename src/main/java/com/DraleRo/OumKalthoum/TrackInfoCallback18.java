/*
 * Fills the Audio94060 track-info fields once an item's metadata has loaded, then opens dialog 2.
 * The title and description come from the item; artist, album and year come from the TrackInfo, or
 * are blank when it is null.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCallback18 implements OnMetadataLoadedListener {
    final Audio94060 activity;
    final AudioItem item;

    TrackInfoCallback18(Audio94060 activity, AudioItem audioItem) {
    	this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
    	activity.removeDialog(3);
    	// Clearing loadingTask here and pendingTrack below means LoadCancelListener5 finds no task
    	// left to cancel.
    	activity.loadingTask = null;
    	activity.trackInfoTitle = item.getTitle();
        if(info != null) {
        	activity.trackInfoArtist = info.getArtist();
        	activity.trackInfoAlbum = info.getAlbum();
        	activity.trackInfoYear = info.getYear();
        } else {
        	activity.trackInfoArtist = "";
        	activity.trackInfoAlbum = "";
        	activity.trackInfoYear = "";
        }
        // Shoutcast text is blanked on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
    	activity.pendingTrack = null;
        activity.showDialog(2);
    }
}
