/*
 * Reacts to the playlist manager's broadcasts for the activity. When a load or an expansion
 * finishes, it takes the manager's current playlist and keeps the user's repeat and shuffle modes
 * on it. It then syncs the playlist to the audio service and refreshes the list and mode icons. It
 * hands the playlist to the service when the service had none or held the previous one. Only the
 * load path also saves the playlist, updates the seek bar and restarts the time blinking. A failed
 * load falls back to expanding, and both a finished expansion and an expansion error hide the
 * refresh progress.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95485$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio95485 m_Activity;

	public Audio95485$PlaylistManagerReceiver(Audio95485 activity) {
		m_Activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if ("com.DraleRo.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// the service has no playlist yet, or plays this one
			boolean isServicePlaylist = m_Activity.m_Service != null
					&& (m_Activity.m_Service.getPlaylist() == null
							|| m_Activity.m_Service.getPlaylist().isSamePlaylist(m_Activity.m_Playlist));
			
			// Read first because the loaded playlist may carry other modes; both are written back
			// onto it below.
			RepeatMode previousRepeatMode = m_Activity.getRepeatMode();
			PlayOrder previousPlayOrder = m_Activity.getShuffleMode();
			
			Playlist loadedPlaylist = Audio95485_PlaylistManager.getCurrentPlaylist();
			
			boolean refresh = loadedPlaylist != null;
			
			if (refresh) {
				m_Activity.m_Playlist = loadedPlaylist;
				
				m_Activity.m_Playlist.setRepeatMode(previousRepeatMode);
				m_Activity.m_Playlist.setPlayOrder(previousPlayOrder);
				
				// update audio service playlist
				m_Activity.syncServicePlaylist(m_Activity.m_Playlist);
				
				m_Activity.refreshListAdapter(m_Activity.getListView());
				
				m_Activity.updateModeIcons();
				
				// Only this load path saves the playlist again.
				m_Activity.savePlaylist();
				
				if (isServicePlaylist) {
					m_Activity.m_Service.setPlaylist(m_Activity.m_Playlist);
					m_Activity.m_Service.refresh();
				}
				
				m_Activity.updateSeekBar();
				
				// Restarts the blinking time when the service is paused on this playlist.
				if (m_Activity.m_Service != null && m_Activity.isPlayingThisPlaylist()
						&& m_Activity.m_Service.getState() == PlayerState.Paused) {
					m_Activity.startTimeBlinking();
				}
			}
			
		} else if ("com.DraleRo.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			
			// attempt to expand the playlist
			m_Activity.expandPlaylist();

		} else if ("com.DraleRo.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			
			// the service has no playlist yet, or plays this one
			boolean isServicePlaylist = m_Activity.m_Service != null
					&& (m_Activity.m_Service.getPlaylist() == null
							|| m_Activity.m_Service.getPlaylist().isSamePlaylist(m_Activity.m_Playlist));
			
			RepeatMode previousRepeatMode = m_Activity.getRepeatMode();
			PlayOrder previousPlayOrder = m_Activity.getShuffleMode();
			
			Playlist loadedPlaylist = Audio95485_PlaylistManager.getCurrentPlaylist();
			
			boolean refresh = loadedPlaylist != null;
			
			if (refresh) {
				m_Activity.m_Playlist = loadedPlaylist;
				
				m_Activity.m_Playlist.setRepeatMode(previousRepeatMode);
				m_Activity.m_Playlist.setPlayOrder(previousPlayOrder);

				// update audio service playlist
				m_Activity.syncServicePlaylist(m_Activity.m_Playlist);
				
				m_Activity.refreshListAdapter(m_Activity.getListView());
				
				m_Activity.updateModeIcons();
				
				if (isServicePlaylist) {
					m_Activity.m_Service.setPlaylist(m_Activity.m_Playlist);
					m_Activity.m_Service.refresh();
				}
				
			}

			// Runs even when the manager had no playlist to hand over.
			m_Activity.hideProgressAction();
			
		} else if (!"com.DraleRo.OumKalthoum.Audio95485.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.DraleRo.OumKalthoum.Audio95485.PlaylistManager.broadcast.ERROR".equals(action)) {
			
			String errorText = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
			if (errorText != null) {
				// valueOf throws if the status text names no PlaylistStatus constant.
				PlaylistStatus errorStatus = PlaylistStatus.valueOf(errorText);
				switch (errorStatus) {
				case ERROR_EXPANDING:
					m_Activity.hideProgressAction();
					
					break;
				default:
					break;
				}
			}
		}
	}
}
