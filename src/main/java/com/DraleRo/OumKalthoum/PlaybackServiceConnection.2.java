package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
	final Audio94042 activity;
	
	PlaybackServiceConnection(Audio94042 activity){
		this.activity = activity;
	}
	
	/**
	 * The paused state is handled before the playlist checks below.
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceConnected = true;

        activity.updateProgressUi();
        
        Audio94042.refreshState();
        if (activity.audioService.getState() == PlayerState.Paused){
            Audio94042.handlePaused(activity);
        } 
         
        if (activity.playlist != null && activity.audioService != null){
            Playlist servicePlaylist = activity.audioService.getPlaylist();         	
            // A missing or empty service playlist counts as none, so the activity's playlist is
            // handed to the service and played from the saved position.
            if (servicePlaylist != null && servicePlaylist.size() != 0){
            	// When the playlists differ, the service's one replaces the activity's. The
            	// adapter is repointed at it and playback restarts at the saved position.
            	if (activity.playlist.hasChanged(servicePlaylist)) {
            		activity.playlist = servicePlaylist;
      		
            		activity.audioService.refresh();            	
            		activity.audioService.playItem(Audio94042.getSavedPosition());                
        	
            		Audio94042.getSavedPosition();
            
            		PlaylistAdapter pa = (PlaylistAdapter) activity.getListAdapter();
                    if (pa != null){
                    	pa.setPlaylist(servicePlaylist);
                    }                
                }
            }
            else
            {        	
            	activity.audioService.setPlaylist(activity.playlist);
            	activity.audioService.refresh();            	
            	activity.audioService.playItem(Audio94042.getSavedPosition());                
            }
        
            Audio94042.getSavedPosition();
        
            // Track info and progress are restored only on first launch, and only when the
            // activity has a playlist.
            if (activity.firstLaunch) {
                Audio94042.restoreTrackInfo(activity);
                Audio94042.restoreProgress(activity);
            }         
        }
	    	
        // Runs even when the activity has no playlist.
        Audio94042.finishConnect(activity);
	}

	public void onServiceDisconnected(ComponentName name) {
	    activity.serviceConnected = false;
	}    
}
