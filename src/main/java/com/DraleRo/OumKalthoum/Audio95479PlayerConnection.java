package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio95479 to the playback service and brings the screen and the service to one playlist.
 */
final class Audio95479PlayerConnection implements ServiceConnection {

	final Audio95479 activity;

	Audio95479PlayerConnection(Audio95479 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		// The time blinks when the service is already paused.
		if (activity.audioService.getState() == PlayerState.Paused && activity.progressUpdater != null) {
			activity.progressUpdater.start();
		}
		if (activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A missing or empty service playlist gets this screen's one; the service's copy of
			// this playlist replaces the screen's one.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio95479.autoPlayEnabled);
			}
			else if (activity.playlist.isCopyOf(servicePlaylist)) {
				activity.playlist = servicePlaylist;
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio95479.autoPlayEnabled);
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// The list, with its auto-play rule, is set up only on the first load.
			if (activity.firstLoad) {
				activity.updateListAdapter(activity.getListView());
				activity.firstLoad = false;
			}
		}
		activity.updateShuffleIcon(activity.getShuffleMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
