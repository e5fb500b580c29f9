/*
 * Connects the Audio95422 screen to the AudioService once the service is bound. It stores the
 * service and sets the bound flag, refreshes the seek bar, and reconciles the screen's playlist
 * with the service's. If the service holds no playlist, the screen's playlist is handed to it. If
 * the screen's playlist is a copy of the service's, the screen adopts the service's instance.
 * Disconnecting only clears the bound flag.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95422PlayerConnection implements ServiceConnection {
	final Audio95422 owner;

	Audio95422PlayerConnection(Audio95422 owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.owner.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.owner.serviceBound = true;
		this.owner.updateSeekBar();
		if (this.owner.audioService.getState() == PlayerState.Paused) {
			this.owner.startLoadingIndicator();
		}

		if (this.owner.playlist != null && this.owner.audioService != null) {
			Playlist servicePlaylist = this.owner.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// Adopting the service's instance keeps the screen, the adapter and the service on
				// one playlist object. When the service holds a different non-empty playlist,
				// nothing is replaced.
				if (this.owner.playlist.isCopyOf(servicePlaylist)) {
					this.owner.playlist = servicePlaylist;
					this.owner.audioService.refresh();
					this.owner.audioService.setAutoPlay(Audio95422.autoPlayEnabled);
					PlaylistAdapter adapter = (PlaylistAdapter) this.owner.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				this.owner.audioService.setPlaylist(this.owner.playlist);
				this.owner.audioService.refresh();
				this.owner.audioService.setAutoPlay(Audio95422.autoPlayEnabled);
			}

			// The list, with its auto-play rule, is set up only on first launch.
			if (this.owner.firstLaunch) {
				this.owner.refreshList(this.owner.getListView());
				this.owner.firstLaunch = false;
			}
		}

		this.owner.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.owner.serviceBound = false;
	}
}
