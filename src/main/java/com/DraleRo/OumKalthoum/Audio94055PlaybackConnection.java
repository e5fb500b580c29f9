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
		audio.audioService = (AudioService) ((ServiceBinder) service).a();
		audio.serviceBound = true;
		audio.updateSeekBar();
		Audio94055.refreshPlayState();
		// A service that is already paused on bind gets the paused handling.
		if (audio.audioService.u() == PlayerState.Paused) {
			Audio94055.handlePaused(audio);
		}
		if (audio.playlist != null && audio.audioService != null) {
			Playlist hosted = audio.audioService.t();
			// A null or empty hosted playlist is handled alike: this playlist replaces it.
			if (hosted == null || hosted.c() == 0) {
				// service with no playlist - push this playlist
				audio.audioService.a(audio.playlist);
				audio.audioService.b();
				audio.audioService.c(Audio94055.getSavedPosition());
			} else {
				// service with playlist - check if same one
				if (audio.playlist.a(hosted)) {
					// same playlist - update UI
					audio.playlist = hosted;
					audio.audioService.b();
					audio.audioService.c(Audio94055.getSavedPosition());
					Audio94055.getSavedPosition();
					PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
					if (adapter != null) {
						adapter.a(hosted);
					}
				}
			}
			Audio94055.getSavedPosition();
			// Saved list and scroll positions are restored only on the initial load, after the
			// playlist choice.
			if (audio.initialLoad) {
				Audio94055.restoreListPosition(audio);
				Audio94055.restoreScrollPosition(audio);
			}
		}
		// finishConnect runs even when no playlist is set.
		Audio94055.finishConnect(audio);
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}
}
