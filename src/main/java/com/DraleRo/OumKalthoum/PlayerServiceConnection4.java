package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection {

	/** Reference to parent player class */
	private final Audio94045 player;

	PlayerServiceConnection4(final Audio94045 player) {
		this.player = player;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder binder) {
		// Assumes the binder is a ServiceBinder; any other binder throws ClassCastException.
		player.audioService = (AudioService) ((ServiceBinder) binder).getService();
		player.serviceBound = true;
		player.updateSeekBar();
		
		
		Audio94045.getLogTag();
		// A paused service state is mirrored into the player through pauseTrack.
		if(player.audioService.getState() == PlayerState.Paused) {
			player.pauseTrack();
	}

		if (player.playlist != null && player.audioService != null) {
			Playlist playlist = player.audioService.getPlaylist();
			// A non-empty service playlist is adopted only when update reports changes. A null or
			// empty one is replaced by the activity's playlist.
			if (playlist != null && playlist.size() != 0) {

				// Does new version have changes?

				if (player.playlist.differsFrom(playlist)) {
					player.playlist = playlist;
					player.audioService.refresh();
					player.audioService.jumpTo(Audio94045.getStartPosition());
					Audio94045.getStartPosition();
					PlaylistAdapter listAdapter = (PlaylistAdapter) player.getListAdapter();
					if (listAdapter != null) {
						listAdapter.setPlaylist(playlist);
					}
				}
			} else {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.refresh();
				player.audioService.jumpTo(Audio94045.getStartPosition());
			}
			Audio94045.getStartPosition();
			// Timing and cache-state tasks start only on the initial load.
			if (player.initialLoad) {
				player.runPlaylistTimeTask();
				player.runCacheStateTask();
			}
		}
		
		// Binding to the cache service waits until the audio service is connected.
		player.bindCacheService();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		player.serviceBound = false;
	}

}
