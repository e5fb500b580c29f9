/*
 * Handles loaded metadata: removes dialog 3, clears infoTask, fills the activity's track info
 * fields, sets showingTrackInfo, clears pendingItem and shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoLoadedListener implements OnMetadataLoadedListener {
	final Audio94042 activity;
	final AudioItem item; 
	
	TrackInfoLoadedListener(Audio94042 activity, AudioItem item){
		this.activity = activity;
		this.item = item;
	}
	
	public void onMetadataLoaded(TrackInfo info) {
	    activity.removeDialog(3);
	    activity.infoTask = null;
	    
	    activity.trackInfoTitle = item.getTitle();
		// A null info leaves artist, album and year as empty strings. Title and description still
		// come from the item, and shoutcast is always empty here.
		if (info != null)
		{
            activity.trackInfoArtist = info.getArtist();                                       
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
		}
		else
		{		
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";	                	                    	            	                    
	    }				               
		    
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// Reset to 0 so that ScrollRestoreRunnable places the new info at the top.
		activity.trackInfoScrollY = 0;
		
	    activity.showingTrackInfo = true;
	    activity.pendingItem = null;
	    activity.showDialog(2);     
	}		
}
