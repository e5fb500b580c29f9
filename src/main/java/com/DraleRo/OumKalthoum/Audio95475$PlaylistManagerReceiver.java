/*
 * Receives the playlist manager's result broadcasts and installs the resulting playlist in
 * Audio95475. Loaded and expanded lists are read from the manager's static current playlist, given
 * the stored repeat and shuffle modes, synced to the audio service and bound to the list view. A
 * not-loaded result falls back to expansion, and an expansion error only hides the refresh
 * spinner.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity. It is registered in onStart and unregistered
 * in onStop, so results arriving while the activity is stopped are missed and onRestart reloads
 * the list.
 */
public class Audio95475$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio95475 activity;
	
	public Audio95475$PlaylistManagerReceiver(Audio95475 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.DraleRo.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, because matches compares against the
			// old list. No service playlist also counts as playing.
			boolean wasPlaying = activity.service == null ? false 
													  : (activity.service.getPlaylist() == null
													  		|| activity.service.getPlaylist().isSamePlaylist(activity.playlist));

			
			RepeatMode repeatMode;
			PlayOrder shuffleMode;
			
			// The modes are read from preferences so the loaded list takes the user's current
			// settings.
			repeatMode = activity.getRepeatMode();
			shuffleMode = activity.getShuffleMode();

			// The result is read from the manager's static slot and not from the intent, so it is
			// whatever playlist the manager last stored.
			Playlist list = Audio95475_PlaylistManager.getCurrentPlaylist(); 
			
			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				
				// Syncing before binding lets a newer version of the playing list keep the
				// service's current track.
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateIndicators();
				// Saves the loaded list again after the modes were applied.
				activity.savePlaylist();
				// Example: a bound service with no playlist gave wasPlaying true, so here it
				// receives this list and is refreshed.
				if (wasPlaying) {
					activity.service.setPlaylist(activity.playlist);
					activity.service.refresh();
				}
				activity.updateSeekBar();
				
				// A list that was paused when it was replaced gets its blinking time back.
				if (activity.service != null && activity.isPlayingCurrentPlaylist() && (activity.service.getState() == PlayerState.Paused) ) {
					activity.startTimeBlink();
				}
			}
		} else if ("com.DraleRo.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved list exists, so it is rebuilt from resources.
			activity.expandPlaylist();
		} else if ("com.DraleRo.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to update
		} else if ("com.DraleRo.OumKalthoum.Audio95475.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The same test as in the loaded case, written as a nested conditional: no service
			// gives false, a service without a list gives true.
			boolean wasPlaying = (activity.service == null ? false 
														: (activity.service.getPlaylist() == null
													  		? true
													  		: activity.service.getPlaylist().isSamePlaylist(activity.playlist)));

			
			RepeatMode repeatMode;
			PlayOrder shuffleMode;
			
			repeatMode = activity.getRepeatMode();
			shuffleMode = activity.getShuffleMode();

			Playlist list = Audio95475_PlaylistManager.getCurrentPlaylist(); 
			
			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateIndicators();
				// Unlike the loaded case, no save is requested and neither the seek bar nor the
				// blink is updated here.
				if (wasPlaying) {
					activity.service.setPlaylist(activity.playlist);
					activity.service.refresh();
				}
			}
			
			// The spinner is hidden even when no list was returned.
			activity.hideRefreshProgress();
		} else if ("com.DraleRo.OumKalthoum.Audio95475.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing STATUS extra skips the switch entirely.
			String statusStr = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
			
			if (statusStr != null) {
				// valueOf throws for a status name that PlaylistStatus does not define.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				// Only ERROR_EXPANDING changes the UI. Other statuses fall through to default and
				// are ignored.
				switch(status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
