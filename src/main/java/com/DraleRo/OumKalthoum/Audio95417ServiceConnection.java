package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95417ServiceConnection implements ServiceConnection {

	final Audio95417 audio ;

	Audio95417ServiceConnection(Audio95417 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Called when the connection is made.
		audio.audioService = (AudioService) ((ServiceBinder)service).getService();
		audio.serviceBound = true;
		audio.refreshSeekBar();
		// The time blinks when the service is already paused.
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.progressTimer.start();
		}
		if (audio.playlist != null && audio.audioService != null) {
			Playlist list = audio.audioService.getPlaylist();
			// A missing or empty service playlist gets the activity's one.
			if (list == null || list.size() == 0) {
				// Hand the activity's playlist to the service
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setAutoPlay(Audio95417.autoPlayEnabled);
			}
			// Take over the service's playlist when the activity's one needs updating
			else if (audio.playlist.isCopyOf(list)) {
				// Otherwise the service's playlist replaces the activity's one when needsUpdate
				// says so, and the adapter is pointed at it too.
				audio.playlist = list;
				audio.audioService.refresh();
				audio.audioService.setAutoPlay(Audio95417.autoPlayEnabled);
				PlaylistAdapter adapt = (PlaylistAdapter) audio.getListAdapter();
				if (adapt != null)
					adapt.setPlaylist(list);
			}
	    	// On the initial load, the list and its auto-play rule are set up
	    	// after the playlists are in step.
	    	if (audio.initialLoad) {
	    		audio.bindListView(audio.getListView());
	    		audio.initialLoad = false;
	    	}
		}
		// The indicators are refreshed on every connection, even without a playlist.
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Called when the connection with the service is disconnected
		audio.serviceBound = false;
	}
}
