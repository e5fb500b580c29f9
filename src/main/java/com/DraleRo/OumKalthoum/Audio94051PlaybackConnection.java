/*
 * Binds the player screen to AudioService. On connect it stores the service, marks it connected
 * and refreshes the seek bar, and it starts the time blink when the service is paused. It then
 * reconciles the two playlists and, on the first connect only, rebuilds the list adapter.
 * Disconnect only clears serviceConnected; audioService keeps its last value.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, the activity and the service settle on one playlist: an empty service takes the
 * activity's, and a service holding another copy of the same playlist hands its copy over.
 */
final class Audio94051PlaybackConnection implements ServiceConnection {
	final Audio94051 audio;

	Audio94051PlaybackConnection(Audio94051 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.audio.serviceConnected = true;
		this.audio.updateSeekBar();
		if (this.audio.audioService.getState() == PlayerState.Paused) {
			this.audio.startTimeBlinking();
		}
		// With no activity playlist nothing is reconciled, but the mode indicators below still
		// refresh.
		if (this.audio.playlist != null && this.audio.audioService != null) {
			Playlist servicePlaylist = this.audio.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.refresh();
				this.audio.audioService.setAutoPlay(Audio94051.autoPlayEnabled);
			} else if (this.audio.playlist.isCopyOf(servicePlaylist)) {
				this.audio.playlist = servicePlaylist;
				this.audio.audioService.refresh();
				this.audio.audioService.setAutoPlay(Audio94051.autoPlayEnabled);
				PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// firstRun is cleared after the refresh, so the adapter is rebuilt on the first
			// connect with a playlist and not on later reconnects.
			if (this.audio.firstRun) {
				this.audio.refreshListAdapter(this.audio.getListView());
				this.audio.firstRun = false;
			}
		}
		this.audio.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.audio.serviceConnected = false;
	}
}
