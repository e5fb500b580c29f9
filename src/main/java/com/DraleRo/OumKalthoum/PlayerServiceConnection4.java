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
		
		
		// A paused service state starts the ticker, as a Paused broadcast does.
		if(player.audioService.getState() == PlayerState.Paused) {
			player.startTicker();
	}

		if (player.playlist != null && player.audioService != null) {
			Playlist playlist = player.audioService.getPlaylist();
			// A non-empty service playlist is adopted only when update reports changes. A null or
			// empty one is replaced by the activity's playlist.
			if (playlist != null && playlist.size() != 0) {

				// Does new version have changes?

				if (player.playlist.isCopyOf(playlist)) {
					player.playlist = playlist;
					player.audioService.refresh();
					player.audioService.setAutoPlay(Audio94045.autoPlayEnabled);
					PlaylistAdapter listAdapter = (PlaylistAdapter) player.getListAdapter();
					if (listAdapter != null) {
						listAdapter.setPlaylist(playlist);
					}
				}
			} else {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.refresh();
				player.audioService.setAutoPlay(Audio94045.autoPlayEnabled);
			}
			// On the initial load the list is refreshed (which may auto-play) and the flag cleared.
			if (player.initialLoad) {
				player.refreshList(player.getListView());
				player.initialLoad = false;
			}
		}
		
		player.updateIndicators();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		player.serviceBound = false;
	}

}
