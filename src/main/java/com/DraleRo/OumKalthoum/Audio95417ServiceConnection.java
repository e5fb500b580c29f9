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
		audio.isRunning();
		// The button is refreshed only when the service is paused.
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.refreshButton();
		}
		if (audio.playlist != null && audio.audioService != null) {
			Playlist list = audio.audioService.getPlaylist();
			// A missing or empty service playlist gets the activity's one, and playback starts at
			// the selected item.
			if (list == null || list.size() == 0) {
				// Hand the activity's playlist to the service
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.playIndex(audio.getSelectedPlaylistItem());
			}
			// Take over the service's playlist when the activity's one needs updating
			else if (audio.playlist.needsUpdate(list)) {
				// Otherwise the service's playlist replaces the activity's one when needsUpdate
				// says so, and the adapter is pointed at it too.
				audio.playlist = list;
				audio.audioService.refresh();
				audio.audioService.playIndex(audio.getSelectedPlaylistItem());
				audio.getSelectedPlaylistItem();
				PlaylistAdapter adapt = (PlaylistAdapter) audio.getListAdapter();
				if (adapt != null)
					adapt.setPlaylist(list);
			}
			audio.getSelectedPlaylistItem();
	    	// On the initial load, history removal and doNowNextScan run only after the playlists
	    	// are in step.
	    	if (audio.initialLoad) {
	    		audio.historyRequiresRemoval();
	    		audio.doNowNextScan();
	    	}
		}
		// requestSIP runs on every connection, even without a playlist.
		audio.requestSIP();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Called when the connection with the service is disconnected
		audio.serviceBound = false;
	}
}
