/*
 * Wires the playback screen to AudioService. On connect it stores the service, sets serviceBound
 * and refreshes the seek bar, and it starts the progress blink when paused. It then reconciles the
 * playlists and, once, rebuilds the list. Disconnect only clears serviceBound and keeps
 * playbackService.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, the activity and the service settle on one shared playlist, depending on whether the
 * service already holds one.
 */
final class Audio94053ServiceConnection implements ServiceConnection {
	final Audio94053 audio;

	Audio94053ServiceConnection(Audio94053 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		this.audio.playbackService = (AudioService) ((ServiceBinder) service).getService();
		this.audio.serviceBound = true;
		this.audio.updateSeekBar();
		if (this.audio.playbackService.getState() == PlayerState.Paused) {
			this.audio.startProgressBlink();
		}
		if (this.audio.playlist != null && this.audio.playbackService != null) {
			Playlist pl = this.audio.playbackService.getPlaylist();
			// A null or empty service playlist takes the activity's playlist.
			if (pl == null || pl.size() == 0) {
				this.audio.playbackService.setPlaylist(this.audio.playlist);
				this.audio.playbackService.refresh();
				// Autoplay is always switched on here rather than read from a setting.
				this.audio.playbackService.setAutoPlay(true);
			} else {
				// When the service holds another copy of this playlist, the activity adopts the
				// service's instance and the adapter is pointed at it. Otherwise neither side changes.
				if (this.audio.playlist.isCopyOf(pl)) {
					this.audio.playlist = pl;
					this.audio.playbackService.refresh();
					this.audio.playbackService.setAutoPlay(true);
					PlaylistAdapter adapter = (PlaylistAdapter) this.audio
							.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(pl);
					}
				}
			}
			// The first-start steps run only when the activity has a playlist.
			if (this.audio.needsSync) {
				this.audio.updateList(this.audio.getListView());
				// needsSync is cleared only after updateList, so a reconnect does not rebuild the
				// list.
				this.audio.needsSync = false;
			}
		}
		// The shuffle and repeat indicators refresh on every connect, even with no playlist, using
		// the modes the activity reports.
		this.audio.updateShuffleIndicator(this.audio.getShuffleMode());
		this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.audio.serviceBound = false;
	}
}
