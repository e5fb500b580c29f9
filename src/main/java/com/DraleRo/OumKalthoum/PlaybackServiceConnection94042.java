/*
 * Connects Audio94042 to the playback service. It stores the AudioService, sets serviceConnected,
 * updates the progress UI and starts controls when the player is paused. It then reconciles
 * playlists, runs the first-launch list refresh once and redraws the shuffle and repeat
 * indicators. Disconnect only clears serviceConnected and leaves audioService as it was.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection94042 implements ServiceConnection {
	final Audio94042 activity;
	
	PlaybackServiceConnection94042(Audio94042 activity){
		this.activity = activity;
	}
	
	/**
	 * The paused state is handled before the playlist checks below.
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioService; otherwise the cast throws
		// ClassCastException.
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceConnected = true;

        activity.updateProgressUi();
        
        if (activity.audioService.getState() == PlayerState.Paused){
            activity.controls.start();
        } 
         
        // A null playlist skips playlist reconciliation and the first-launch refresh, but not the
        // indicator updates at the end.
        if (activity.playlist != null && activity.audioService != null){
            Playlist servicePlaylist = activity.audioService.getPlaylist();         	
            // A missing or empty service playlist counts as none, so the activity's playlist is
            // handed to the service and played from the saved position.
            if (servicePlaylist != null && servicePlaylist.size() != 0){
            	// When the playlists differ, the service's one replaces the activity's. The
            	// adapter is repointed at it and playback restarts at the saved position.
            	if (activity.playlist.isCopyOf(servicePlaylist)) {
            		// Runs only when isCopyOf holds. If it is false, neither playlist is touched
            		// and no refresh or auto-play setting is sent. After this assignment the
            		// activity's playlist field and the service's getPlaylist() return the same
            		// object.
            		activity.playlist = servicePlaylist;
      		
            		activity.audioService.refresh();            	
            		activity.audioService.setAutoPlay(Audio94042.autoPlayEnabled);
        	
            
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
            	activity.audioService.setAutoPlay(Audio94042.autoPlayEnabled);
            }
        
        
            // Track info and progress are restored only on first launch, and only when the
            // activity has a playlist.
            if (activity.firstLaunch) {
                activity.refreshList(activity.getListView());
                // Cleared after the refresh so that later reconnects skip it.
                activity.firstLaunch = false;
            }         
        }
	    	
        // Runs even when the activity has no playlist.
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	public void onServiceDisconnected(ComponentName name) {
	    activity.serviceConnected = false;
	}    
}
