/*
 * Applies the playlist manager's results to the player activity. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it takes the manager's static current playlist and reapplies the saved shuffle
 * and repeat modes. It then carries the service's current track across, rebuilds the list and, if
 * the service was following the old playlist, hands the service the new one. A failed load falls
 * back to expanding from resources. An expansion ends by hiding the refresh progress indicator,
 * whether it succeeds or reports ERROR_EXPANDING.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95492$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio95492 activity;

	public Audio95492$PlaylistManagerReceiver(Audio95492 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean syncAudioService;
		String action = intent.getAction();
		Playlist loadedPlaylist;
		// Action strings must match the filter that Audio95492.onStart builds for this receiver.
		if ("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before the playlist field is replaced, so it compares the service's
			// playlist with the old one. It is true when the service has no playlist, or was
			// playing the one that is now being swapped out.
			syncAudioService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null
					|| this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
			// Modes are read from preferences before the swap, so the loaded playlist takes
			// the user's saved shuffle and repeat settings instead of whatever it was stored
			// with.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder shuffleMode = this.activity.getShuffleMode();
			// The playlist is read from the manager's static slot, not from the intent. A null
			// slot skips every update in this branch.
			loadedPlaylist = Audio95492_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				this.activity.playlist = loadedPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(shuffleMode);
				// Moves the service's current track onto the new playlist before the list is
				// rebuilt, so the selection survives the reload.
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.updateList(this.activity.getListView());
				this.activity.updateShuffleIcon(this.activity.getShuffleMode());
				this.activity.updateRepeatIcon(this.activity.getRepeatMode());
				// Only the loaded branch saves here. The expand request was already sent with
				// SAVE_AFTER_EXPANDING set to true.
				this.activity.savePlaylist();
				// audioService cannot be null here, since syncAudioService already required it.
				// This also covers the case where syncServicePlaylist returned early because the
				// service's playlist did not match the new one.
				if (syncAudioService) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}

				this.activity.refreshPlayerControls();
				// A paused service restarts the progress ticker, as a Paused state broadcast
				// would.
				if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
					if (this.activity.progressTimer != null) {
						this.activity.progressTimer.start();
					}
				}
			}
		} else if ("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// If no stored playlist could be loaded, the activity falls back to expanding one
			// from resources.
			this.activity.expandPlaylist();
		} else if ("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as the loaded branch, except that nothing is saved and the player
			// controls are not refreshed here.
			syncAudioService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null
					|| this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder shuffleMode = this.activity.getShuffleMode();
			loadedPlaylist = Audio95492_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				this.activity.playlist = loadedPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(shuffleMode);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.updateList(this.activity.getListView());
				this.activity.updateShuffleIcon(this.activity.getShuffleMode());
				this.activity.updateRepeatIcon(this.activity.getRepeatMode());
				if (syncAudioService) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}
			}

			// Runs even when the slot held no playlist, so the spinner started by expandPlaylist
			// always ends.
			this.activity.hideProgressIndicator();
		} else if ("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to update once the playlist is saved
		} else if ("com.DraleRo.OumKalthoum.Audio95492.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
			if (status != null) {
				// The STATUS extra must be a PlaylistStatus name. Only ERROR_EXPANDING needs a
				// reaction, which is hiding the progress indicator.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						this.activity.hideProgressIndicator();
						break;
					default:
				}
			}
		}

	}
}
