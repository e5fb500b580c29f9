/*
 * Binds the Audio94046 screen to AudioService and reconciles their playlists once the binding is
 * live. On connect it stores the service, marks it bound, refreshes the playback controls, and
 * starts autoHider when the service reports PlayerState.Paused. If the screen holds a playlist, a
 * missing or empty service playlist is replaced by the screen's, and an equal copy is exchanged
 * for the service's own instance; a different non-empty service playlist is left untouched. The
 * shuffle and repeat icons are redrawn on every connect, whether or not a playlist exists.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection10 implements ServiceConnection {

	final Audio94046 activity;

	AudioServiceConnection10(final Audio94046 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		activity.updatePlaybackControls();

		if (activity.audioService.getState() == com.DraleRo.OumKalthoum.PlayerState.Paused) {
			activity.autoHider.start();
		}

		if (activity.playlist != null && activity.audioService != null) {
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				// The auto-play flag is set after the refresh, in both branches.
				activity.audioService.setAutoPlay(com.DraleRo.OumKalthoum.Audio94046.autoPlayEnabled);
			} else if (activity.playlist.isCopyOf(servicePlaylist)) {
				// The screen drops its own copy and keeps the service's instance, so from here on
				// both hold one playlist object.
				activity.playlist = servicePlaylist;
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(com.DraleRo.OumKalthoum.Audio94046.autoPlayEnabled);
				com.DraleRo.OumKalthoum.PlaylistAdapter adapter = (com.DraleRo.OumKalthoum.PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}


			// On a first load the list is refreshed (which may auto-play) and firstLoad cleared.
			if (activity.firstLoad) {
				activity.refreshList(activity.getListView());
				activity.firstLoad = false;
			}
		}

		activity.updateShuffleIcon(activity.getShuffleMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		activity.serviceBound = false;
	}
}
