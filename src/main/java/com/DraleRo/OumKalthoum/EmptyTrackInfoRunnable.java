/*
 * Shows track info built from the item alone. It removes dialog 3, clears infoTask and
 * pendingItem, fills title and description from the item, leaves the other fields empty, then
 * shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class EmptyTrackInfoRunnable implements Runnable {
  	final Audio94042 activity;
	final AudioItem item; 
	
	EmptyTrackInfoRunnable(Audio94042 activity, AudioItem item){
		this.activity = activity;
		this.item = item;
	}	
	
	public void run() {
		activity.removeDialog(3);	    
	    activity.infoTask = null;
	    activity.pendingItem = null;
        
	    activity.trackInfoTitle = item.getTitle();
	    activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
	    activity.trackInfoShoutcast = ""; 
	    activity.trackInfoDescription = item.getDescription();	    
	    
	    // ScrollRestoreRunnable scrolls to this value, so 0 opens the text at the top.
	    activity.trackInfoScrollY = 0;
	    activity.showingTrackInfo = true;	    
	    activity.showDialog(2);
	}

}
