/*
 * Reacts to the audio service binding by storing it, refreshing the seek bar, progress indicator
 * and icons, and reconciling the activity's playlist with the service's.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection2 implements ServiceConnection {
	final Audio94052 audio;

	PlayerConnection2(Audio94052 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.audio.isBoundToService = true;
		this.audio.updateSeekBar();
		// The progress indicator is started only when the service reports Paused.
		if (this.audio.audioService.getState() == PlayerState.Paused) {
			this.audio.progressIndicator.start();
		}
		if (this.audio.playlist != null && this.audio.audioService != null) {
			Playlist pl = this.audio.audioService.getPlaylist();
			// A service with no playlist, or an empty one, takes the activity's playlist, then is
			// refreshed and given the auto-play setting.
			if (pl == null || pl.size() == 0) {
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.refresh();
				AudioService audioService = this.audio.audioService;
				audioService.setAutoPlay(Audio94052.autoPlayEnabled);
			} else {
				// When the activity's playlist is a copy of the service's, the activity switches
				// to the service's instance, and the adapter is pointed at it too. A playlist that
				// is not a copy is left unmatched.
				if (this.audio.playlist.isCopyOf(pl)) {
					this.audio.playlist = pl;
					this.audio.audioService.refresh();
					AudioService audioService = this.audio.audioService;
					audioService.setAutoPlay(Audio94052.autoPlayEnabled);
					PlaylistAdapter adapter = (PlaylistAdapter) this.audio
							.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(pl);
					}
				}
			}
			// The list adapter is bound only on the first connection, and the flag is cleared
			// afterwards so later reconnects skip it.
			if (this.audio.isFirstStart) {
				this.audio.bindListAdapter(this.audio.getListView());
				this.audio.isFirstStart = false;
			}
		}
		this.audio.updateShuffleIcon(this.audio.getShuffleMode());
		this.audio.updateRepeatIcon(this.audio.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.audio.isBoundToService = false;
	}
}
