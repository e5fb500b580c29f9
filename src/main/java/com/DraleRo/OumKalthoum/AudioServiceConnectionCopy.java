package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binding callback for {@link AudioService}. Sets up the UI once the service
 * is ready and syncs the playlist with it.
 */
final class AudioServiceConnectionCopy implements ServiceConnection {

	final Audio94047 activity;

	AudioServiceConnectionCopy(final Audio94047 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioService, or these casts throw
		// ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();

		// Restores the paused UI when the service was already paused at bind time.
		if (activity.audioService.getState() == com.DraleRo.OumKalthoum.PlayerState.Paused) {
			activity.blinkCurrentTime();
		}

		if (activity.playlist != null && activity.audioService != null) {
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
			// An empty or missing service playlist is seeded from ours. Otherwise a differing
			// service playlist replaces ours and the adapter's.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				// The auto-play flag is set after the refresh, in both branches.
				activity.audioService.setAutoPlay(com.DraleRo.OumKalthoum.Audio94047.autoPlayEnabled);
			} else if (activity.playlist.isCopyOf(servicePlaylist)) {
				activity.playlist = servicePlaylist;
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(com.DraleRo.OumKalthoum.Audio94047.autoPlayEnabled);
				com.DraleRo.OumKalthoum.PlaylistAdapter adapter = (com.DraleRo.OumKalthoum.PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}


			// On the initial load the list is refreshed (which may auto-play) and initialLoad cleared.
			if (activity.initialLoad) {
				activity.updateListAdapter(activity.getListView());
				activity.initialLoad = false;
			}
		}

		// Runs whether or not a playlist exists.
		activity.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the flag is cleared. audioService keeps its old reference.
		activity.serviceBound = false;
	}
}
