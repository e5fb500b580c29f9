/*
 * Connects the screen to AudioService. It stores the service, sets serviceBound, updates the seek
 * bar and blinks the current time when playback is paused. It then merges the two playlists and
 * binds the list adapter on the first connect with a playlist. Mode indicators refresh on every
 * connect; disconnect clears only serviceBound.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, the activity and the service settle on one shared playlist, depending on whether the
 * service already holds one.
 */
final class Audio94054PlaybackConnection implements ServiceConnection {
	final Audio94054 audio;

	Audio94054PlaybackConnection(Audio94054 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		// A binder that is not a ServiceBinder makes this cast throw ClassCastException.
		this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.audio.serviceBound = true;
		this.audio.updateSeekBar();
		if (this.audio.audioService.getState() == PlayerState.Paused) {
			this.audio.blinkCurrentTime();
		}
		if (this.audio.playlist != null && this.audio.audioService != null) {
			Playlist pl = this.audio.audioService.getPlaylist();
			// A null or empty service playlist takes the activity's playlist.
			if (pl == null || pl.size() == 0) {
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.refresh();
				// Autoplay is set from the static autoPlayEnabled as it stands at connect time.
				this.audio.audioService.setAutoPlay(Audio94054.autoPlayEnabled);
			} else {
				// When the service holds another copy of this playlist, the activity adopts the
				// service's instance and the adapter is pointed at it. Otherwise neither side changes.
				if (this.audio.playlist.isCopyOf(pl)) {
					this.audio.playlist = pl;
					this.audio.audioService.refresh();
					this.audio.audioService.setAutoPlay(Audio94054.autoPlayEnabled);
					PlaylistAdapter adapter = (PlaylistAdapter) this.audio
							.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(pl);
					}
				}
			}
			// The first-start steps run only when the activity has a playlist.
			if (this.audio.initialLoad) {
				this.audio.bindListAdapter(this.audio.getListView());
				// initialLoad is cleared after binding, so reconnects keep the existing adapter.
				this.audio.initialLoad = false;
			}
		}
		// This runs whether or not a playlist exists.
		this.audio.refreshModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.audio.serviceBound = false;
	}
}
