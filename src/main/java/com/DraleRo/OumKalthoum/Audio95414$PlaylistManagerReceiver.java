/*
 * Reacts to broadcasts from Audio95414_PlaylistManager, the service that loads, expands and saves
 * the activity's playlist. On a loaded or expanded result it takes the manager's current playlist
 * and reapplies the repeat and play order settings read before the swap. It then hands the
 * playlist to the audio service and refreshes the list and the mode icons. A "not loaded" result
 * makes the activity expand the playlist from its resource arrays, and that result comes back here
 * as PLAYLIST_EXPANDED. Expansion results and expansion errors hide the refresh progress indicator
 * that the activity shows while the manager works.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver used to receive updates from the service that loads &
 * expands playlists.
 */

public class Audio95414$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Activity whose playlist and views are updated; set once by the constructor.
	 */
	final Audio95414 activity;

    public Audio95414$PlaylistManagerReceiver(Audio95414 activity) {
	this.activity = activity;
    }
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so the old list is the one compared.
			// The service is refreshed below only if it holds no list or holds the same playlist.
			boolean syncWithAudioService = (activity.audioService != null && (activity.audioService
					.getPlaylist() == null || activity.audioService.getPlaylist()
					.isSamePlaylist(activity.playlist)));
			// The modes are read before the swap because getRepeatMode and getShuffleMode can fall
			// back to activity.playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist updatedPlaylist = Audio95414_PlaylistManager
					.getCurrentPlaylist();
			// A null result from the manager leaves the existing playlist and views untouched.
			if (updatedPlaylist != null) {
				// keep the user's repeat and play order settings on the
				// loaded playlist
				activity.playlist = updatedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIcons();
				// Writes the loaded list back through the manager with the modes just reapplied;
				// the manager answers with PLAYLIST_SAVED, which needs no handling.
				activity.savePlaylist();

				if (syncWithAudioService) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				// Re-reads position and duration from the service. If the service is paused on
				// this playlist, the elapsed time starts blinking again.
				activity.refreshSeekBar();
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startTimeBlinking();
				}
			}
		} else if ("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// no existing playlist, so expand it
			activity.expandPlaylist();
		} else if ("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The same sync rule as in the loaded branch, again judged against the list being
			// replaced.
			boolean syncWithAudioService = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist updatedPlaylist = Audio95414_PlaylistManager
					.getCurrentPlaylist();
			if (updatedPlaylist != null) {
				// keep the user's repeat and play order settings on the
				// expanded playlist
				activity.playlist = updatedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIcons();

				if (syncWithAudioService) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when the manager returned no playlist, so the progress indicator is
			// cleared after every expansion result.
			activity.hideProgressAction();
		} else if ("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do once the playlist is saved
		} else if ("com.DraleRo.OumKalthoum.Audio95414.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent
					.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException for a status that is not a
				// PlaylistStatus name.
				PlaylistStatus playlistStatus = PlaylistStatus
						.valueOf(status);
				switch (playlistStatus) {
				// An expansion failure is the only status with something to undo here: the
				// progress indicator.
				case ERROR_EXPANDING:
					activity.hideProgressAction();
					break;
				default:
					break;
				}
			}
		}
	}
}
