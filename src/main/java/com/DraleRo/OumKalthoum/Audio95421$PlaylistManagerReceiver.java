/*
 * Handles the playlist manager service's broadcasts for the activity. A loaded or expanded
 * playlist replaces the activity's playlist, takes the stored repeat and shuffle modes, is offered
 * to the service, and refreshes the list and mode icons; if the service was on the same playlist
 * it is also set and refreshed there. A failed load starts an expansion, and an expansion error
 * only hides the refresh spinner.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95421$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio95421 activity;
	
	public Audio95421$PlaylistManagerReceiver(Audio95421 _activity)
	{
		activity = _activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();
		
		if("com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// wasPlaying stays true when the service holds no playlist; it turns false only with
			// no service or when the service holds a different playlist.
			boolean wasPlaying = true;
			
			if(activity.audioService == null ||
				activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
			{
				wasPlaying = false;
			}
			/*
			 * Update the current mode
			 */
			RepeatMode loopMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			// The manager hands the playlist over through its static current playlist, not through
			// the intent.
			Playlist loadedPlaylist = Audio95421_PlaylistManager.getCurrentPlaylist();
			
			if(loadedPlaylist != null)
			{
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(loopMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIcons();
				// Only the loaded branch saves here; the expand request already carries
				// SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				
				if(wasPlaying)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				/*
				 * Update seek bar
				 */
				activity.updateSeekBar();
				
				// updateSeekBar does not start the ticker, so a paused player gets it started
				// here.
				if(activity.audioService != null && activity.isPlayingPlaylist() &&
						activity.audioService.getState() == PlayerState.Paused)
				{
					activity.startTicker();
				}
			}
		}
		else if("com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// Attempt to expand playlist
			activity.expandPlaylist();
		}
		else if("com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean wasPlaying = true;
			
			if(activity.audioService == null ||
				activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
			{
				wasPlaying = false;
			}
			/*
			 * Update the current mode
			 */
			RepeatMode loopMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist loadedPlaylist = Audio95421_PlaylistManager.getCurrentPlaylist();
			
			if(loadedPlaylist != null)
			{
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(loopMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIcons();
				
				if(wasPlaying)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		}
		else if(!"com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.DraleRo.OumKalthoum.Audio95421.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusName = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
			
			if(statusName != null)
			{
				// valueOf throws for a status name that is not a PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				
				switch(status)
				{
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
