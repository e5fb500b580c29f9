/*
 * Receiver for the playlist manager's results. A loaded or expanded playlist is taken from the
 * manager's static current playlist, given the stored shuffle and repeat modes, synced into the
 * audio service and bound to the list. A missing saved playlist triggers expansion, and only an
 * expansion error stops the progress indicator. The loaded and expanded branches are otherwise the
 * same: only loading saves, and only expanding always hides the progress indicator.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity. Registered in onStart and unregistered in
 * onStop.
 */
public class Audio95483$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio95483 activity;

	public Audio95483$PlaylistManagerReceiver(Audio95483 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
    	if ("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the old one; it is also true when the service has no playlist.
			boolean syncCurrentTrack = (activity.audioService != null) &&
				((activity.audioService.getPlaylist() == null) ||
				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Read before the swap, so in the fallback case without preferences the modes come
			// from the old playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
    		PlayOrder shuffleMode = activity.getShuffleMode();
    		// The result travels through the manager's static getCurrentPlaylist, not the intent;
    		// a null result leaves the current playlist and list as they were.
    		Playlist loadedPlaylist = Audio95483_PlaylistManager.getCurrentPlaylist();
    		if (loadedPlaylist != null) { 
	    		activity.playlist = loadedPlaylist;
	    		// The modes from preferences override whatever the loaded playlist carried.
	    		activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				// Example: if the service holds a playlist unrelated to both the old and the
				// loaded one, syncCurrentTrack is false and syncServicePlaylist returns early, so
				// the service keeps its own list untouched.
				activity.syncServicePlaylist(activity.playlist);
	    		activity.bindListAdapter(activity.getListView());
	    		activity.updateIndicators();
	    		// Only the load path saves afterwards; the expand request already asks the manager
	    		// to save after expanding.
	    		activity.savePlaylist();
	    		if (syncCurrentTrack) {
	    			activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
	    		}
				// refreshSeekBar enables the bar only if the service now holds this playlist.
				activity.refreshSeekBar();
	        	// Restores the pause blink for the new list; otherwise the time would stay steady
	        	// until the next Paused broadcast.
	        	if ((activity.audioService != null) && activity.isServicePlaying() &&
	        		(activity.audioService.getState() == PlayerState.Paused)) {
	        		activity.startBlinking();
	        	}
    		}
    	}
    	else if ("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    		// There was nothing to load, so the playlist is built from the resource arrays
    		// instead.
    		activity.expandPlaylist();
    	}
    	else if ("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean syncCurrentTrack = (activity.audioService != null) &&
				((activity.audioService.getPlaylist() == null) ||
				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
    		PlayOrder shuffleMode = activity.getShuffleMode();
    		Playlist loadedPlaylist = Audio95483_PlaylistManager.getCurrentPlaylist();
    		if (loadedPlaylist != null) { 
	    		activity.playlist = loadedPlaylist;
	    		activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
	    		activity.bindListAdapter(activity.getListView());
	    		activity.updateIndicators();
	    		if (syncCurrentTrack) {
	    			activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
	    		}
    		}
		    // Hidden even when no playlist came back.
		    activity.hideProgressIndicator();
    	}
    	else if ("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    	}
    	else if ("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.broadcast.ERROR".equals(action)) {
    		// An error without a STATUS extra is ignored.
    		String statusText = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
    		if (statusText != null) {
    			// valueOf throws on a status name that is not a PlaylistStatus.
    			PlaylistStatus status = PlaylistStatus.valueOf(statusText);
    			switch (status) {
	    			// Only ERROR_EXPANDING hides the indicator, since only the expansion paths
	    			// show it.
	    			case ERROR_EXPANDING:
	    				activity.hideProgressIndicator();
	    				break;
		    		default:
		    			break;
    			}
    		}
    	}
	}
}
