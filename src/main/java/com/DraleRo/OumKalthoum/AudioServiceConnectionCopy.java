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
		com.DraleRo.OumKalthoum.Audio94047.refreshState();

		// Restores the paused UI when the service was already paused at bind time.
		if (activity.audioService.getState() == com.DraleRo.OumKalthoum.PlayerState.Paused) {
			com.DraleRo.OumKalthoum.Audio94047.showPausedState(activity);
		}

		if (activity.playlist != null && activity.audioService != null) {
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
			// An empty or missing service playlist is seeded from ours. Otherwise a differing
			// service playlist replaces ours and the adapter's.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				// The repeat mode is applied after the reload, in both branches.
				activity.audioService.setRepeatMode(com.DraleRo.OumKalthoum.Audio94047.getCurrentRepeatMode());
			} else if (activity.playlist.differsFrom(servicePlaylist)) {
				activity.playlist = servicePlaylist;
				activity.audioService.refresh();
				activity.audioService.setRepeatMode(com.DraleRo.OumKalthoum.Audio94047.getCurrentRepeatMode());
				com.DraleRo.OumKalthoum.Audio94047.getCurrentRepeatMode();
				com.DraleRo.OumKalthoum.PlaylistAdapter adapter = (com.DraleRo.OumKalthoum.PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			com.DraleRo.OumKalthoum.Audio94047.getCurrentRepeatMode();

			// Initial data load and refresh start only while initialLoad is set.
			if (activity.initialLoad) {
				com.DraleRo.OumKalthoum.Audio94047.loadInitialData(activity);
				com.DraleRo.OumKalthoum.Audio94047.startRefresh(activity);
			}
		}

		// Runs whether or not a playlist exists.
		com.DraleRo.OumKalthoum.Audio94047.finishConnecting(activity);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the flag is cleared. audioService keeps its old reference.
		activity.serviceBound = false;
	}
}
