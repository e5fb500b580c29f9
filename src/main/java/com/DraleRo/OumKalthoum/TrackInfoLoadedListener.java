package com.DraleRo.OumKalthoum;

final class TrackInfoLoadedListener implements TrackInfoListener {
	final Audio94042 activity;
	final AudioItem item; 
	
	TrackInfoLoadedListener(Audio94042 activity, AudioItem item){
		this.activity = activity;
		this.item = item;
	}
	
	/**
	 * Null info gives empty artist, album and year. The title and location always come from the
	 * item, and Shoutcast is cleared. Views are updated before dialog 2 is shown.
	 */
	public void onMetadataLoaded(TrackInfo info) {
	    activity.removeDialog(3);
	    Audio94042.clearTrackViews(activity);
	    
	    activity.trackInfoTitle = item.getTitle();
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
		activity.trackInfoLocation = item.getUrl();
		Audio94042.updateTrackViews(activity);                            
		
	    activity.showingTrackInfo = true;
	    Audio94042.resetTrackFlags(activity);
	    activity.showDialog(2);     
	}		
}
