/*
 * Applies results from the playlist manager service to the activity. A loaded or expanded playlist
 * replaces the activity's playlist, keeps the repeat and shuffle modes in effect, is handed to the
 * audio service and is redrawn. A load that finds nothing starts an expansion instead. The
 * expanded result and an expansion error both stop the refresh spinner that expandPlaylist
 * started.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives and handles broadcasts from the playlist manager.
public class Audio95474$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio95474 activity;

	public Audio95474$PlaylistManagerReceiver(Audio95474 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Because && binds tighter than ||, this is cleared when the service is unbound, or when
		// it holds a different non-null playlist. A service with no playlist leaves it true. Only
		// a true value re-sends the list at the end, which also avoids calling a null service.
		boolean serviceAlreadyHasPlaylist = true;
		RepeatMode oldRepeat;
		PlayOrder oldPlayOrder;
		Playlist loaded;
		String action = intent.getAction();

		if ("com.DraleRo.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				serviceAlreadyHasPlaylist = false;
			}
			// The modes are read before the swap because the loaded playlist carries its own
			// stored modes. Reapplying them keeps the user's saved shuffle and repeat choice.
			oldRepeat = activity.getRepeatMode();
			oldPlayOrder = activity.getPlaylistMode();
			// The manager hands its result over through this static holder, not through the
			// intent.
			loaded = Audio95474_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(oldRepeat);
				activity.playlist.setPlayOrder(oldPlayOrder);
				Audio95474.syncServicePlaylist(activity, activity.playlist);
				// Refresh the displayed list.
				Audio95474.refreshListOf(activity, activity.getListView());
				Audio95474.updateModeIcons(activity);
				// Only the load path saves right away. The expand request already asks the manager
				// to save after expanding.
				activity.savePlaylist();
				if (serviceAlreadyHasPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// A paused track starts its time blinking again, because swapping the list sends
				// no Paused broadcast to the audio receiver.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					Audio95474.startTimeBlink(activity);
				}
			}
		} else if ("com.DraleRo.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist could be used, so one is built from the bundled resource arrays.
			activity.expandPlaylist();
		} else if ("com.DraleRo.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				serviceAlreadyHasPlaylist = false;
			}
			oldRepeat = activity.getRepeatMode();
			oldPlayOrder = activity.getPlaylistMode();
			loaded = Audio95474_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(oldRepeat);
				activity.playlist.setPlayOrder(oldPlayOrder);
				Audio95474.syncServicePlaylist(activity, activity.playlist);
				// Refresh the displayed list.
				Audio95474.refreshListOf(activity, activity.getListView());
				Audio95474.updateModeIcons(activity);
				if (serviceAlreadyHasPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Hide the refresh icon.
			activity.hideRefreshProgress();
		} else if (!"com.DraleRo.OumKalthoum.Audio95474.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.DraleRo.OumKalthoum.Audio95474.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only ERROR reaches this point. valueOf throws if the status names no PlaylistStatus
			// constant. Only ERROR_EXPANDING has an effect: it stops the spinner, which would
			// otherwise keep turning with no PLAYLIST_EXPANDED to follow.
			String statusString = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				switch (PlaylistStatus.valueOf(statusString)) {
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
