/*
 * Reacts to the playlist manager service's broadcasts for the Audio94046 screen. After a load or
 * an expansion it takes the manager's static current playlist, reapplies the stored shuffle and
 * repeat modes, hands it to the audio service and rebuilds the list. A failed load starts an
 * expansion instead, and an expansion error only hides the refresh spinner. Each isPlaying check
 * runs before activity.playlist is replaced, so it compares the service's playlist with the old
 * one.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94046$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio94046 activity;
	
	public Audio94046$PlaylistManagerReceiver(Audio94046 audio94046) {
        this.activity = audio94046;
    }	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if ("com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
					
			// False while unbound; true when the service holds no playlist yet; otherwise whether
			// the service's playlist is the same as the one about to be replaced.
			boolean isPlaying = (activity.audioService == null)? false : 
					activity.audioService.getPlaylist() == null? true : 
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
					
			// The modes come from shared preferences before the swap and are then forced onto the
			// new playlist.
			RepeatMode repeatMode = activity.getRepeatMode();			
			PlayOrder playOrder = activity.getShuffleMode();
			
			Playlist playWrapper = Audio94046_PlaylistManager.getCurrentPlaylist();
			
			if (playWrapper != null) {
				activity.playlist = playWrapper;				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
												
				// syncServicePlaylist carries the service's current track and player state over
				// when the service holds the same playlist.
				activity.syncServicePlaylist(activity.playlist);
								
				activity.refreshList(activity.getListView());
				
        		activity.updateShuffleIcon(activity.getShuffleMode());
        		activity.updateRepeatIcon(activity.getRepeatMode());

				// Only the loaded branch saves here; for expansion, expandPlaylist already sets
				// SAVE_AFTER_EXPANDING on its request.
				activity.savePlaylist();
				
				// When isPlaying is true the playlist is handed to the service again and the
				// service is refreshed.
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updatePlaybackControls();

				// A paused playback of this playlist restarts the auto-hider, as the Paused state
				// broadcast does.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					if (activity.autoHider != null) {
						activity.autoHider.start();
					}
				}
			}		
		} else if ("com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist was loaded, so it is built from the track resource arrays
			// instead.
			activity.expandPlaylist();		
		} else if ("com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {			
			boolean isPlaying = (activity.audioService == null)? false : 
					activity.audioService.getPlaylist() == null? true : 
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();

			Playlist playWrapper = Audio94046_PlaylistManager.getCurrentPlaylist();			
			
			if (playWrapper != null) {
				activity.playlist = playWrapper;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
								
				activity.syncServicePlaylist(activity.playlist);
				
				activity.refreshList(activity.getListView());
				
        		activity.updateShuffleIcon(activity.getShuffleMode());
        		activity.updateRepeatIcon(activity.getRepeatMode());

				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			} 
			
			// The spinner is hidden whether or not the manager returned a playlist.
			activity.hideRefreshSpinner();
		} else if ("com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// NOOP
		} else if ("com.DraleRo.OumKalthoum.Audio94046.PlaylistManager.broadcast.ERROR".equals(action)) {
			String str = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
			if (str != null) {
				// The STATUS extra must name a PlaylistStatus constant; valueOf throws on any
				// other string.
				PlaylistStatus status = PlaylistStatus.valueOf(str);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshSpinner();
						break;
						
					default:
						break;
				}
			}			
		}
	}
}
