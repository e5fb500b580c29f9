package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for AudioService: syncs playlist, seek bar, and adapter when bound.
 */
final class Audio94055PlaybackConnection implements ServiceConnection {
	private final Audio94055 audio;
	
	Audio94055PlaybackConnection(Audio94055 a) {
		audio = a;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioService, or the casts throw
		// ClassCastException.
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		// A service that is already paused on bind gets the paused handling.
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.blinkCurrentTime();
		}
		if (audio.playlist != null && audio.audioService != null) {
			Playlist hosted = audio.audioService.getPlaylist();
			// A null or empty hosted playlist is handled alike: this playlist replaces it.
			if (hosted == null || hosted.size() == 0) {
				// service with no playlist - push this playlist
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setAutoPlay(Audio94055.autoPlayEnabled);
			} else {
				// service with playlist - check if same one
				if (audio.playlist.isCopyOf(hosted)) {
					// same playlist - update UI
					audio.playlist = hosted;
					audio.audioService.refresh();
					audio.audioService.setAutoPlay(Audio94055.autoPlayEnabled);
					PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(hosted);
					}
				}
			}
			// Saved list and scroll positions are restored only on the initial load, after the
			// playlist choice.
			if (audio.initialLoad) {
				audio.bindListAdapter(audio.getListView());
				audio.initialLoad = false;
			}
		}
		// The mode indicators are updated even when no playlist is set.
		audio.refreshModeIndicators();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}
}
