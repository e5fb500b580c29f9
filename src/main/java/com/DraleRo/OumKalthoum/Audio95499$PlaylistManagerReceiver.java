/*
 * Handles results from the playlist manager service for the owning Audio95499 activity. A loaded
 * or expanded playlist is fetched from the manager's static holder and given the repeat and
 * play-order modes stored in preferences. It is then synced to the audio service and shown in the
 * list. A failed load falls back to expanding from resources, and an expansion error hides the
 * refresh indicator. Of these branches, only the loaded one saves the playlist again.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95499$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio95499 owner;

    public Audio95499$PlaylistManagerReceiver(Audio95499 activity) {
        super();
        owner = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
    	final String action = intent.getAction();
		if ("com.DraleRo.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// Computed before owner.playlist is replaced, so it compares the service's playlist
        	// with the previous one; a service holding no playlist also counts as a match.
        	boolean playSavedPosition = (owner.audioService != null && 
	    			(owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist)));
        	// Modes come from preferences, so the user's shuffle and repeat choices override
        	// whatever the loaded playlist carried.
        	RepeatMode repeatMode = owner.getRepeatMode();
        	PlayOrder playOrder = owner.getPlayOrder();
        	Playlist loadedPlaylist = Audio95499_PlaylistManager.getPlaylist();
			if (loadedPlaylist != null) {
				owner.playlist = loadedPlaylist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlayOrder(playOrder);
				owner.syncServicePlaylist(owner.playlist);
				owner.updateList(owner.getListView());
		        owner.updateModeIcons();
				owner.savePlaylist();
				// When the service was on this playlist or had none, it is handed the new instance
				// and refreshed, so playback follows the reloaded copy.
				if (playSavedPosition) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.refresh();
				}
		        owner.updateProgressUi();
		        // A paused player of this playlist gets the blinking time label back after the
		        // progress UI is rebuilt.
		        if (owner.audioService != null && owner.isPlayingPlaylist()) {
			        if (owner.audioService.getState() == PlayerState.Paused) {
			        	owner.blinkCurrentTime();
			        }
		        }
			}
        }
        else if ("com.DraleRo.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved copy could be loaded, so the playlist is rebuilt from resources through an
			// expand request, which answers with PLAYLIST_EXPANDED.
			owner.expandPlaylist();
        }
    	else if ("com.DraleRo.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    		boolean playSavedPosition = (owner.audioService != null && 
	    			(owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist)));
        	RepeatMode repeatMode = owner.getRepeatMode();
        	PlayOrder playOrder = owner.getPlayOrder();
        	Playlist expandedPlaylist = Audio95499_PlaylistManager.getPlaylist();
			if (expandedPlaylist != null) {
				owner.playlist = expandedPlaylist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlayOrder(playOrder);
				owner.syncServicePlaylist(owner.playlist);
				owner.updateList(owner.getListView());
		        owner.updateModeIcons();
				if (playSavedPosition) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.refresh();
				}
			}
			// Runs even when the manager returned no playlist, so the indicator does not stay on
			// after an expand finishes.
			owner.hideRefreshIndicator();
        }
    	else if (!"com.DraleRo.OumKalthoum.Audio95499.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
    			&& "com.DraleRo.OumKalthoum.Audio95499.PlaylistManager.broadcast.ERROR".equals(action)) {
        	final String statusName = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
        	if (statusName != null) {
            	final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
        		case ERROR_EXPANDING:
        			owner.hideRefreshIndicator();
        			break;
            	default:
            		break;
            	}
        	}
        }
    }

}
