/*
 * Applies Audio95412_PlaylistManager results to the Audio95412 screen. A loaded or expanded
 * playlist is read from the manager's static current-playlist slot, not from the intent. It takes
 * the stored repeat and shuffle modes, is synced into the playback service and is bound to the
 * list. A failed load starts an expansion from resources, and an expansion error hides the refresh
 * spinner. The loaded branch also saves the list and refreshes the seek bar, while the expanded
 * branch hides the spinner.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95412$PlaylistManagerReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose playlist, service reference and views are replaced; it is set once in the
	 * constructor.
	 */
	final Audio95412 audio;

	public Audio95412$PlaylistManagerReceiver(final Audio95412 activity)
	{
		super();

		audio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.DraleRo.OumKalthoum.Audio95412.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before the playlist is replaced, so it compares the service's list with the
			// previous playlist.
			boolean startPlaying = audio.audioService != null && (audio.audioService.getPlaylist() == null ||
				audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
			// The stored modes are read before the swap and applied to the new list.
			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder shuffleMode = audio.getShuffleMode();
			// Comes from the static slot, which expandPlaylist and savePlaylist also write. So the
			// value is read while handling the broadcast instead of being carried in the intent.
			Playlist newPlaylist = Audio95412_PlaylistManager.getCurrentPlaylist();

			// A null result leaves the current playlist, adapter and icons unchanged.
			if (newPlaylist != null)
			{
				audio.playlist = newPlaylist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(shuffleMode);

				// This may already hand the new list to the service together with the service's
				// current track and state. The startPlaying step below hands it over again only
				// when the earlier comparison matched.
				Audio95412.syncPlaylist(audio, audio.playlist);

				audio.refreshList(audio.getListView());

				audio.updateShuffleIcon(audio.getShuffleMode());
				audio.updateRepeatIcon(audio.getRepeatMode());
				// Writes the list back to the file with the modes just applied, so the next load
				// returns them.
				audio.savePlaylist();

				if (startPlaying)
				{
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}

				audio.refreshSeekBar();

				// Restarts the loading indicator the way a Paused state broadcast would, because
				// the list was rebound while the service stayed paused.
				if (audio.audioService != null && audio.isPlayingPlaylist() && audio.audioService.getState() == PlayerState.Paused)
				{
					if (audio.loadingIndicator != null)
					{
						audio.loadingIndicator.start();
					}
				}
			}
		}
		else if ("com.DraleRo.OumKalthoum.Audio95412.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A failed load falls back to expanding from resources.
			audio.expandPlaylist();
		}
		else if ("com.DraleRo.OumKalthoum.Audio95412.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// The same comparison as in the loaded branch, made before audio.playlist is replaced.
			boolean startPlaying = audio.audioService != null && (audio.audioService.getPlaylist() == null ||
				audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
			RepeatMode repeatMode = audio.getRepeatMode();
			PlayOrder shuffleMode = audio.getShuffleMode();
			Playlist newPlaylist = Audio95412_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null)
			{
				audio.playlist = newPlaylist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlayOrder(shuffleMode);

				Audio95412.syncPlaylist(audio, audio.playlist);

				audio.refreshList(audio.getListView());

				audio.updateShuffleIcon(audio.getShuffleMode());
				audio.updateRepeatIcon(audio.getRepeatMode());

				if (startPlaying)
				{
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refresh();
				}
			}

			// The spinner is hidden even when no playlist came back.
			audio.hideRefreshProgress();
		}
		else if ("com.DraleRo.OumKalthoum.Audio95412.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to update once the playlist is saved.
		}
		else if ("com.DraleRo.OumKalthoum.Audio95412.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusStr = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");

			if (statusStr != null)
			{
				// valueOf throws on an unknown status. Only ERROR_EXPANDING clears the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);

				switch (status)
				{
					case ERROR_EXPANDING:
						audio.hideRefreshProgress();
						break;
				}
			}
		}
	}
}
