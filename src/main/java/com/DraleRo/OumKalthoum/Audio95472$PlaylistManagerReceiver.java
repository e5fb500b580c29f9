/*
 * Receives PlaylistManager service broadcasts and installs the loaded or expanded playlist into
 * the activity. LOADED and EXPANDED both take the playlist the manager left in its static
 * current-playlist slot, give it the repeat and shuffle modes stored in preferences, sync it to
 * the audio service and redraw the list. LOADED also saves the playlist back, and EXPANDED clears
 * the progress indicator. NOT_LOADED starts an expansion whose EXPANDED reply comes back here, so
 * a missing saved copy leads to an expansion from resources.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95472$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio95472 activity;

	public Audio95472$PlaylistManagerReceiver(Audio95472 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// samePlaylist is worked out before activity.playlist is replaced, so it compares the
		// service's list with the old playlist.
		if ("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Only hand the new playlist to the service if it has none or is playing the same one
			boolean samePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// The modes come from preferences, not from the loaded playlist, so the modes the user
			// last chose overwrite whatever the stored copy carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist tempPlaylist = Audio95472_PlaylistManager.getCurrentPlaylist();
			if (tempPlaylist != null) {
				activity.playlist = tempPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				// Passes the service's current track index into the new playlist before the list
				// is redrawn, so the highlighted row matches what is playing.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Writes the playlist back to the JSON file through the manager after every
				// successful load.
				activity.savePlaylist();
				// The service gets the new playlist object only if it had none or held this same
				// playlist; a service busy with another list is left alone.
				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// updateSeekBar does not start the ticker, so a paused player on this playlist has
				// it restarted here.
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
				}
			}
		} else if ("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved copy: the playlist is rebuilt from the resource arrays, and the
			// reply arrives as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean samePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist tempPlaylist = Audio95472_PlaylistManager.getCurrentPlaylist();
			if (tempPlaylist != null) {
				activity.playlist = tempPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Runs even when the manager returned no playlist, so the progress indicator started
			// by expandPlaylist is always cleared on this reply.
			activity.hideProgress();
		} else if ("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do
		} else if ("com.DraleRo.OumKalthoum.Audio95472.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on an unknown status name; only ERROR_EXPANDING clears the
				// progress indicator, and other errors leave it shown.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
