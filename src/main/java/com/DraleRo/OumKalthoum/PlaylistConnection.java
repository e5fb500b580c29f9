package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistConnection implements ServiceConnection {
	final Audio95422 owner;

	PlaylistConnection(Audio95422 owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.owner.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.owner.serviceBound = true;
		this.owner.updateSeekBar();
		Audio95422.refreshUi();
		if (this.owner.audioService.getState() == PlayerState.Paused) {
			Audio95422.updatePausedState(this.owner);
		}

		// A non-empty service playlist that differs is adopted; a missing or empty one gets this
		// activity's playlist instead.
		if (this.owner.playlist != null && this.owner.audioService != null) {
			Playlist servicePlaylist = this.owner.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (this.owner.playlist.differsFrom(servicePlaylist)) {
					// The adapter is switched to the same adopted list so its rows match the
					// service.
					this.owner.playlist = servicePlaylist;
					this.owner.audioService.reload();
					this.owner.audioService.setSoundType(this.owner.currentSoundType());
					Audio95422.currentSoundType();
					PlaylistAdapter adapter = (PlaylistAdapter) this.owner.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				this.owner.audioService.setPlaylist(this.owner.playlist);
				this.owner.audioService.reload();
				this.owner.audioService.setSoundType(this.owner.currentSoundType());
			}

			Audio95422.currentSoundType();
			// The saved list position and track info are restored only on first launch.
			if (this.owner.firstLaunch) {
				Audio95422.restoreListPosition(this.owner);
				Audio95422.restoreTrackInfo(this.owner);
			}
		}

		Audio95422.updateButtons(this.owner);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.owner.serviceBound = false;
	}
}
