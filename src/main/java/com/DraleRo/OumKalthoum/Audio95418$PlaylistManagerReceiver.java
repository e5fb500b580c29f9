/*
 * Reacts to the playlist manager's broadcasts by installing a loaded or expanded playlist in the
 * activity, handing it to the audio service and refreshing the list, indicators and seek bar. When
 * no saved playlist could be loaded it asks the activity to expand one instead. The refresh
 * progress is hidden when expansion ends or fails with ERROR_EXPANDING. The new playlist is read
 * from Audio95418_PlaylistManager's static current playlist rather than from the intent.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95418$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio95418 activity;
    
    public Audio95418$PlaylistManagerReceiver(Audio95418 activity) {
        super();
        this.activity = activity;
    }

	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.DraleRo.OumKalthoum.Audio95418.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This must be worked out before activity.playlist is replaced. It is true when the
			// service has no playlist or already holds this screen's one.
			boolean serviceHasPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			// The stored repeat and shuffle preferences are copied onto the incoming playlist, so
			// the user's last choice wins over whatever the playlist carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist resultPlaylist = Audio95418_PlaylistManager.getCurrentPlaylist();
			if (resultPlaylist != null) {
				activity.playlist = resultPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.updateServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateIndicators();
				// Only the loaded case saves the playlist, since the expand request already asks
				// the manager to save after expanding.
				activity.savePlaylist();
				
				if (serviceHasPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateSeekBar(); // /< This adjusts the seek bar if it already exists.
				
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					activity.startBlinking();
				}
			}
		} else if ("com.DraleRo.OumKalthoum.Audio95418.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved playlist to load, the playlist is rebuilt from resources, and a
			// PLAYLIST_EXPANDED broadcast follows.
			activity.expandPlaylist();
		} else if ("com.DraleRo.OumKalthoum.Audio95418.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean serviceHasPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist currentPlaylist = Audio95418_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.updateServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateIndicators();
				
				if (serviceHasPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Progress is hidden even when getCurrentPlaylist returned null, so the refresh
			// spinner never stays on.
			activity.hideRefreshProgress();
		} else if ("com.DraleRo.OumKalthoum.Audio95418.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// /< Nothing to do once the playlist is saved.
		} else if ("com.DraleRo.OumKalthoum.Audio95418.PlaylistManager.broadcast.ERROR".equals(action)) {
	    	String statusTag = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
	    	if (statusTag != null) {
	    		// valueOf throws on a status name that PlaylistStatus lacks. Only ERROR_EXPANDING
	    		// changes anything below.
	    		PlaylistStatus status = PlaylistStatus.valueOf(statusTag);
			
				switch (status) {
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
