package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Helper class for {@link Audio95474}, which communicates with
 * the bound {@link AudioService}.
 */
final class AudioServiceConnection7 implements ServiceConnection {

	final Audio95474 activity;
	
	AudioServiceConnection7(Audio95474 activity) {
		this.activity = activity;
	}
	
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Assumes the binder is a ServiceBinder whose service is an AudioService; anything else
		// throws ClassCastException.
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		
		activity.serviceBound = true;
		activity.updateSeekBar();

		// The time blinks when the service is found paused.
		if(activity.audioService.getState() == PlayerState.Paused) {
			Audio95474.startTimeBlink(activity);
		}

		if((activity.playlist != null) && (activity.audioService != null)) {
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
		
			// A missing or empty service playlist is replaced by ours, so the service plays what
			// this activity shows.
			if((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
				/* The service has no playlist yet, so hand it ours */
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio95474.autoPlayEnabled);
			}
			else if(activity.playlist.isCopyOf(servicePlaylist)) {
				/* If the audio service's playlist matches ours, use the
				 * service's playlist instance */
				activity.playlist = servicePlaylist;
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio95474.autoPlayEnabled);

				final PlaylistAdapter playlist = (PlaylistAdapter)activity.getListAdapter();

				if(playlist != null) {
					playlist.setPlaylist(servicePlaylist);
				}
			}


			// The list, with its auto-play rule, is set up only after the service has been
			// given or has shared a playlist.
			if(activity.needsInitialScroll) {
				Audio95474.refreshListOf(activity, activity.getListView());
				Audio95474.clearInitialScroll(activity);
			}
		}

		// Runs even when the activity has no playlist.
		Audio95474.updateModeIcons(activity);
	}
	
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}

}
