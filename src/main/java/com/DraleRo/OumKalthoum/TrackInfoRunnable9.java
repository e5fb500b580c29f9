/*
 * Shows track info for an item without loaded metadata: clears the loading task and pending track,
 * takes title and description from the item, blanks the other fields and opens dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoRunnable9 implements Runnable {
    final Audio94060 activity;
    final AudioItem item;
    
    TrackInfoRunnable9(Audio94060 activity, AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }
    
    @Override
    public final void run() {
    	activity.removeDialog(3);
    	activity.loadingTask = null;
    	activity.pendingTrack = null;
    	activity.trackInfoTitle = item.getTitle();
    	activity.trackInfoArtist = "";
    	activity.trackInfoAlbum = "";
    	activity.trackInfoYear = "";
    	activity.trackInfoShoutcast = "";
    	activity.trackInfoDescription = item.getDescription();
        // Zero makes ScrollRunnable7 show the new info from the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
