/*
 * Connects Audio95496 to the audio playback service: it stores the service, marks it bound,
 * refreshes the seek bar and starts the time blink when paused. It then reconciles playlists and
 * finally calls onBindComplete. Disconnect only clears serviceBound.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionCompact implements ServiceConnection {
	
	@Override
	public final void onServiceConnected(ComponentName component, IBinder binder) {
		
		ServiceBinder bind = (ServiceBinder) binder;
		screen.audioService = (AudioService) bind.getService();
		screen.serviceBound = true;
		
		screen.updateSeekBar();
		
		// update the state right away.
		if (screen.audioService.getState() == PlayerState.Paused) {
			Audio95496.startTimeBlink(screen);
		}
		
		if (screen.playlist != null) {
			if (screen.audioService != null) {
				final Playlist serviceList = screen.audioService.getPlaylist();
				
				if (serviceList != null) {
					
					final int len = serviceList.size();
					
					// Three cases: an empty service list takes the screen's list; the same
					// playlist makes the screen adopt the service's object and the adapter is
					// repointed; a different non-empty list is left untouched, with no refresh.
					if (len == 0) {
						// hand the screen's play list to the service
						screen.audioService.setPlaylist(screen.playlist);
						screen.audioService.refresh();
						screen.audioService.setAutoPlay(Audio95496.autoPlayEnabled);
					}
					else if (screen.playlist.isSamePlaylist(serviceList)) {
						// ensure refs from ui and service are in synch
						screen.playlist = serviceList;
						screen.audioService.refresh();
						screen.audioService.setAutoPlay(Audio95496.autoPlayEnabled);
						final PlaylistAdapter pa = (PlaylistAdapter) screen.getListAdapter();
						if (pa != null) {
							pa.setPlaylist(serviceList);
						}
					}
				}
				else {
					// With no list in the service, it takes the screen's list, as in the empty
					// case.
					screen.audioService.setPlaylist(screen.playlist);
					screen.audioService.refresh();
					screen.audioService.setAutoPlay(Audio95496.autoPlayEnabled);
				}
				
				
				// Nothing here clears initialSyncPending, so these two calls repeat on every
				// connect unless the helpers clear it.
				if (screen.initialSyncPending) {
					Audio95496.restoreListState(screen);
					Audio95496.refreshPlaybackUi(screen);
					
				}
			}
		}
		
		Audio95496.onBindComplete(screen);
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName component) {
		
		screen.serviceBound = false;
		
	}
	
	final Audio95496 screen;
		
		PlayerServiceConnectionCompact(Audio95496 screen) {
			this.screen = screen;
		}
	
}
