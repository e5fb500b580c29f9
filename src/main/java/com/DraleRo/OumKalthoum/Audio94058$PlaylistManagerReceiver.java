/*
 * Reacts to broadcasts from the playlist manager service on behalf of the activity. A loaded or
 * expanded playlist replaces the activity's playlist, gets the stored repeat and shuffle modes, is
 * synced into the audio service and is shown in the list. A failed load starts an expansion from
 * resources instead. An expansion error, like a finished expansion, hides the refresh spinner.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94058$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio94058 activity;
	
	public Audio94058$PlaylistManagerReceiver(Audio94058 audio94058) {
		activity = audio94058;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// wasPlaying is true when the service has no playlist or holds one matching the
			// activity's old playlist; only then is the service switched to the new list below.
			boolean wasPlaying = false;
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
					wasPlaying = true;
				}
			}
			
			// The stored modes are read first and written onto the new list, so the user's current
			// choice wins over whatever modes the list was loaded with.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getShuffleMode();
			
			Playlist newList = Audio94058_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				activity.playlist = newList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIndicators();
				
				// Only the loaded path saves here; the expand request already asks the manager to
				// save after expanding.
				activity.savePlaylist();
				
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// When the service is paused on this playlist, the clock starts blinking again
				// after the seek bar is rebuilt.
				if (activity.audioService != null && activity.isServicePlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.blinkCurrentTime();
				}
			}
		} else if ("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved playlist to load, one is built from the resource arrays instead.
			activity.expandPlaylist();
		} else if ("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlaying = false;
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
					wasPlaying = true;
				}
			}
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getShuffleMode();
			
			Playlist newList = Audio94058_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				activity.playlist = newList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIndicators();
				
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// Runs for every EXPANDED broadcast, whether or not a playlist came back, so the
			// spinner stops either way.
			activity.hideRefreshProgress();
		} else if ("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
		} else if ("com.DraleRo.OumKalthoum.Audio94058.PlaylistManager.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
			if (message != null) {
				// valueOf throws for a status name it does not know; only ERROR_EXPANDING is acted
				// on.
				PlaylistStatus status = PlaylistStatus.valueOf(message);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
	
}
