/*
 * Handles binding to the playback service. It stores the service on the activity, refreshes the
 * seek bar, and starts blinking if playback is paused. It then reconciles playlists: a service
 * with no playlist is given the activity's playlist, and when both hold the same playlist the
 * activity and its adapter adopt the service's copy. After that it does a one-time list-adapter
 * bind and updates the indicators.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
	final Audio95484 audio;
	
	PlaybackServiceConnection2(Audio95484 audio) {
		this.audio = audio;
	}
	
	public final void onServiceConnected(
		ComponentName className, 
		IBinder service
	) {
		ServiceBinder binder = (ServiceBinder)service;
	    
		audio.audioService = (AudioService)binder.getService();
		audio.serviceBound = true;
		audio.refreshSeekBar();
		
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.startBlinking();
		}
		
		/* Handle playlist */
        
		if (audio.playlist != null && audio.audioService != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			
			// A missing or empty service playlist gets the activity's playlist, while a different
			// non-empty one is left as it is.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				/* Send current playlist to service */
			
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setAutoPlay(Audio95484.autoPlayEnabled);
			} else {
				if (audio.playlist.isSamePlaylist(servicePlaylist)) {
					audio.playlist = servicePlaylist;
					audio.audioService.refresh();
					audio.audioService.setAutoPlay(Audio95484.autoPlayEnabled);
					
					PlaylistAdapter listAdapter 
						= (PlaylistAdapter)audio.getListAdapter();
					
					if (listAdapter != null) {
						listAdapter.setPlaylist(servicePlaylist);
					}
				}
			}
			
			
			// needsInitialSync is cleared after the first bind, so later reconnects skip it.
			if (audio.needsInitialSync) {
				audio.bindListAdapter(audio.getListView());
				audio.needsInitialSync = false;
			}
		}
		
		audio.updateIndicators();
	}

	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}
}
