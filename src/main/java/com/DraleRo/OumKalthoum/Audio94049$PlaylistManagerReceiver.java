package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives PlaylistManager results and swaps the activity's playlist for the new one.
 */
public class Audio94049$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio94049 activity;
	
	public Audio94049$PlaylistManagerReceiver(Audio94049 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.DraleRo.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean refilled = false;
			
			// refilled is computed against the old playlist, before it is replaced below. It stays
			// true when the service has no playlist.
			if (activity.audioService != null) {
				Playlist curPlaylist = activity.audioService.getPlaylist();
				if (curPlaylist == null || curPlaylist.isSamePlaylist(activity.playlist)) {
					refilled = true;
				}
			}
			
			// The modes are read before the swap, so the new playlist gets the current modes.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();

			// Get the new playlist
			Playlist savedPlaylist = Audio94049_PlaylistManager.getCurrentPlaylist();
			if (savedPlaylist != null) {
				activity.playlist = savedPlaylist;

				// Repeat mode should come right back
				activity.playlist.setRepeatMode(repeatMode);
				
				// Shuffle mode too
				activity.playlist.setPlayOrder(shuffleMode);
				
				// Give the new playlist to the audio service
				activity.syncServicePlaylist(activity.playlist);
				
				// Update the backing data for the list
				activity.refreshList(activity.getListView());
				
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				// Save the playlist to file
				activity.savePlaylist();	
				
				if (refilled) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateSeekBar();

				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					// Blink the current time while paused
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
				}
			}
		} else if ("com.DraleRo.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Automatically expand playlist data if missing or unreadable
			activity.expandPlaylist();
		} else if ("com.DraleRo.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean refilled = false;
			
			if (activity.audioService != null) {
				Playlist curPlaylist = activity.audioService.getPlaylist();
				if (curPlaylist == null || curPlaylist.isSamePlaylist(activity.playlist)) {
					refilled = true;
				}
			}
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();

			// Get the new playlist
			Playlist newPlaylist = Audio94049_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;

				// Repeat mode should come right back
				activity.playlist.setRepeatMode(repeatMode);
				
				// Shuffle mode too
				activity.playlist.setPlayOrder(shuffleMode);
				
				// Give the new playlist to the audio service
				activity.syncServicePlaylist(activity.playlist);
				
				// Update the backing data for the list
				activity.refreshList(activity.getListView());
				
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				if (refilled) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// Hide the indeterminate progress circle
			activity.hideExpandingProgress();
		} else if ("com.DraleRo.OumKalthoum.Audio94049.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do
		} else if ("com.DraleRo.OumKalthoum.Audio94049.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws for a status that names no PlaylistStatus constant. Only
				// ERROR_EXPANDING stops the spinner.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideExpandingProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
