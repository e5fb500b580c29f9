/*
 * Reacts to playlist-manager broadcasts for the audio list activity. A loaded or expanded playlist
 * is read from Audio95423_PlaylistManager's static current playlist and given the activity's
 * stored shuffle and repeat modes. It is then installed in the activity and its list, and also in
 * the audio service when the service is on the same list. A not-loaded result falls back to
 * expanding from resources, and an expanding error only hides the refresh spinner.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95423$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio95423 activity;

	public Audio95423$PlaylistManagerReceiver(Audio95423 activity0)  {
		super();
		this.activity = activity0;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean updateService = true;
		String action = intent.getAction();
		if ("com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The service keeps its own list when there is no service or when it holds a different
			// non-null playlist. A service with no playlist counts as matching and gets this one.
			// Example: a null service gives false, so the later setPlaylist call is skipped.
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				updateService = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playMode = activity.getPlaylistMode();
			Playlist playlistData = Audio95423_PlaylistManager.getCurrentPlaylist();
			if (playlistData != null) {
				activity.playlist = playlistData;
				// The stored preferences override whatever modes the loaded playlist carried.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
				activity.updateIndicators();
				// Only the load path saves the list back here; the expand request already asks the
				// manager to save after expanding.
				activity.savePlaylist();

				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();

				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.blinkCurrentTime();
				}
			}
		} else if ("com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				updateService = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playMode = activity.getPlaylistMode();
			Playlist playlistData = Audio95423_PlaylistManager.getCurrentPlaylist();
			if (playlistData != null) {
				activity.playlist = playlistData;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
				activity.updateIndicators();

				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when no playlist came back, so the spinner is cleared after every expand
			// result.
			activity.hideRefreshProgress();
		} else if (!"com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.DraleRo.OumKalthoum.Audio95423.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
