/*
 * Applies the playlist manager service's results to the audio list activity. A loaded or expanded
 * playlist is taken from the manager's static current playlist and given the activity's stored
 * repeat and shuffle modes. It is then handed to the playback service and shown in the list. A
 * failed load triggers an expansion, and an expansion error clears the progress spinner. The
 * activity registers this receiver in onStart, unregisters it in onStop, and lets it read and
 * write its package fields directly.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94051$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio94051 activity;

	public Audio94051$PlaylistManagerReceiver(Audio94051 audioActivity) {
        this.activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isPlaying = true;
        String action = intent.getAction();

        if ("com.DraleRo.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// isPlaying ends false when no service is bound or when the service holds a different
			// playlist. Because && binds tighter than ||, a service with no playlist keeps it
			// true. A true value therefore implies a bound service, which the later setPlaylist
			// call relies on.
			if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
					&& !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
				isPlaying = false;
			}

			// Modes are read from preferences before the playlist is replaced, so the stored
			// choices override whatever the manager's playlist carries.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getShuffleMode();

			Playlist managerPlaylist = Audio94051_PlaylistManager.getCurrentPlaylist();
			// When the manager has no current playlist, the activity keeps its old one and nothing
			// else changes.
			if (managerPlaylist != null) {
				this.activity.playlist = managerPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);

				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.refreshListAdapter(this.activity.getListView());
				this.activity.updateModeIndicators();
				// Only a freshly loaded playlist is saved here; the expand request already asks
				// the manager to save after expanding.
				this.activity.savePlaylist();

				if (isPlaying) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}

				this.activity.updateSeekBar();

				// Matches the Paused handling in the playback receiver, so a paused track keeps
				// its time blinking after the reload.
				if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
						&& this.activity.audioService.getState() == PlayerState.Paused) {
					this.activity.startTimeBlinking();
				}
			}
        } else if ("com.DraleRo.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			this.activity.expandPlaylist();
        } else if ("com.DraleRo.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
					&& !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
				isPlaying = false;
			}

			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getShuffleMode();

			Playlist managerPlaylist = Audio94051_PlaylistManager.getCurrentPlaylist();
			if (managerPlaylist != null) {
				this.activity.playlist = managerPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);

				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.refreshListAdapter(this.activity.getListView());
				this.activity.updateModeIndicators();

				if (isPlaying) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}
			}

			// Runs even when the manager has no playlist, so the spinner started by expandPlaylist
			// stops once expansion is reported.
			this.activity.hideProgressIndicator();
        } else if (!"com.DraleRo.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.DraleRo.OumKalthoum.Audio94051.PlaylistManager.broadcast.ERROR".equals(action)) {
			String errorCode = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
			if (errorCode != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(errorCode);
				switch (status) {
					case ERROR_EXPANDING:
						this.activity.hideProgressIndicator();
						break;
					default:
						break;
				}
			}
        }
    }
}
