/*
 * Reacts to playlist-manager broadcasts for the Audio95479 it was built with. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both adopt Audio95479_PlaylistManager.getCurrentPlaylist(), reapply the stored
 * repeat and shuffle modes, sync the service, and refresh the list and mode icons. Only the load
 * path saves the playlist and restarts the pause blink, and only the expand path hides the
 * spinner. PLAYLIST_NOT_LOADED starts an expansion, so a failed load ends with a PLAYLIST_EXPANDED
 * or ERROR broadcast.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95479$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio95479 activity;

	public Audio95479$PlaylistManagerReceiver(Audio95479 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if("com.DraleRo.OumKalthoum.Audio95479.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			boolean serviceHasSamePlaylist = true;
			// Computed against the old playlist before the field is replaced; a bound service that
			// has no playlist counts as holding the same one.
			if((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && (!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))))
			{
				serviceHasSamePlaylist = false;
			}

			// Modes are read before the swap so the new playlist takes the stored user choices,
			// not its own.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();

			Playlist newPlaylist = Audio95479_PlaylistManager.getCurrentPlaylist();
			if(newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.updateServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());

				activity.updateShuffleIcon(activity.getShuffleMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				// Only the load path saves here; the expand request already carries the
				// save-after-expanding flag.
				activity.savePlaylist();
				if(serviceHasSamePlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();

				// A service that is paused on this playlist restarts the time blink, which a
				// freshly created screen would not otherwise start.
				if ((activity.audioService != null) && (activity.isServicePlayingPlaylist()))
				{
					if(activity.audioService.getState() == PlayerState.Paused)
					{
						if(activity.progressUpdater != null)
						{
							activity.progressUpdater.start();
						}
					}
				}
			}
		}
		else if("com.DraleRo.OumKalthoum.Audio95479.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			activity.expandPlaylist();
		}
		else if("com.DraleRo.OumKalthoum.Audio95479.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean serviceHasSamePlaylist = true;
			if((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && (!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))))
			{
				serviceHasSamePlaylist = false;
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();

			Playlist newPlaylist = Audio95479_PlaylistManager.getCurrentPlaylist();
			if((newPlaylist != null))
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.updateServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());

				activity.updateShuffleIcon(activity.getShuffleMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				if(serviceHasSamePlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Runs even when no playlist came back, so the spinner is hidden after every expansion
			// report.
			activity.hideProgressAction();
		}
		else if(!"com.DraleRo.OumKalthoum.Audio95479.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.DraleRo.OumKalthoum.Audio95479.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String playlistManagerStatusExtra = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
			if(playlistManagerStatusExtra != null)
			{
				// valueOf throws on an unknown status name; only ERROR_EXPANDING acts, by hiding
				// the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(playlistManagerStatusExtra);
				switch(status)
				{
					case ERROR_EXPANDING:
						activity.hideProgressAction();
						break;
					default:
						break;
				}
			}
		}
	}
}
