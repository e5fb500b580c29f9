/*
 * Handles the playlist manager's replies for Audio95480. LOADED and EXPANDED both take the
 * manager's static current playlist, apply the stored repeat and shuffle modes to it, sync it to
 * the service, and rebind the list and icons. LOADED also saves the list back and refreshes the
 * seek bar and blink. NOT_LOADED falls back to expanding from resources, an ERROR with status
 * ERROR_EXPANDING stops the refresh spinner, and PLAYLIST_SAVED takes no action.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the playlists that Audio95480_PlaylistManager has loaded or expanded.
 */
public class Audio95480$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio95480 activity;
	
	public Audio95480$PlaylistManagerReceiver(Audio95480 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive (Context context, Intent receivedIntent) {
		String action = receivedIntent.getAction();
		
		if ("com.DraleRo.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it tells whether the service held
			// the old list or none. In that case the new list is handed to the service as well.
			boolean isCurrent = activity.audioService != null ? activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) : false;
			// The modes are read from preferences before the swap and set on the new list
			// afterwards, so the stored choice wins over whatever modes the loaded list carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();

			// The manager publishes its result through a static field, not through the intent. A
			// null there leaves the old playlist and the screen as they were.
			Playlist pl = Audio95480_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				activity.playlist = pl;
				// The stored repeat and shuffle modes are applied to the new list.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.restoreListState(activity.getListView());
				activity.updateModeIcons();
				// The loaded list is saved back at once.
				activity.savePlaylist();
				// When isCurrent, the service is also given the new list directly, whatever
				// syncServicePlaylist decided above.
				if (isCurrent) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// A paused service shows the blinking elapsed time again.
				if ((activity.audioService != null) && activity.isPlaybackActive() && (activity.audioService.getState() == PlayerState.Paused)) {
					activity.startTimeBlink();
				}
			}
		} else if ("com.DraleRo.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be used, so the list is rebuilt from resources.
			activity.expandPlaylist();
		} else if ("com.DraleRo.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The same check as for LOADED, taken before activity.playlist is replaced.
			boolean isCurrent = activity.audioService != null ? activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) : false;
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();

			Playlist pl = Audio95480_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				// Unlike LOADED, the list is not saved here, because the expand request already
				// carries SAVE_AFTER_EXPANDING; the seek bar is not refreshed either.
				activity.syncServicePlaylist(activity.playlist);
				activity.restoreListState(activity.getListView());
				activity.updateModeIcons();
				if (isCurrent) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no playlist was published.
			activity.hideRefreshProgress();
		} else if ("com.DraleRo.OumKalthoum.Audio95480.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
		} else if ("com.DraleRo.OumKalthoum.Audio95480.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing status extra leaves the spinner as it is.
			String statusStr = receivedIntent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// valueOf throws on an unknown status. Only ERROR_EXPANDING stops the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				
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
