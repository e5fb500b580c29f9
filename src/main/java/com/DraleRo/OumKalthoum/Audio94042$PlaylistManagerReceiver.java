/*
 * Applies the playlist manager's result broadcasts to the activity. A loaded or expanded playlist
 * replaces the activity's playlist, takes the persisted shuffle and repeat modes, is passed to the
 * audio service when that service holds no playlist or a matching one, and the list and indicators
 * are then redrawn. When the service is on a matching playlist, the track it is playing is located
 * again in the new list so its current index carries over. A not-loaded result starts an
 * expansion, and an expansion error only hides the refresh spinner. The loaded branch also saves
 * the playlist and refreshes progress and the ticker; the expanded branch hides the spinner
 * instead.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94042$PlaylistManagerReceiver extends BroadcastReceiver
{

	final Audio94042 activity;
	
	
	public Audio94042$PlaylistManagerReceiver(Audio94042 activity)
		{
		this.activity = activity;
		}


	@Override
	public void onReceive(Context context, Intent intent)
		{
		String action = intent.getAction();
		if ("com.DraleRo.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
			PlayOrder shuffleMode;
			RepeatMode repeatMode;
			// Only hand the refreshed Playlist to the audio service if it has none or is using the same Playlist.
			boolean bind = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
					.isSamePlaylist(activity.playlist));
			repeatMode = activity.getRepeatMode();
			shuffleMode = activity.getShuffleMode();
			// Get the list from the manager and set it as the current active list.
			Playlist newList = Audio94042_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves the screen unchanged; in the loaded branch
			// that also skips saving and the progress refresh.
			if (newList != null)
				{
				activity.playlist = newList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				// Keep the service's current track selected in the refreshed Playlist.
				bindPlaylist:
					if (activity.audioService != null && newList != null)
						{
						Playlist servicePlaylist = activity.audioService.getPlaylist();
						if (servicePlaylist != null)
							{
							Playlist.checkState();
							// When isIdenticalTo matches the newly installed list, the index
							// search is skipped and only the player state is copied.
							if (! servicePlaylist.isIdenticalTo(activity.playlist))
								{
								// A service playlist that is not the same playlist breaks out of
								// the labelled block, so the service keeps what it has and is not
								// refreshed here.
								if (servicePlaylist.isSamePlaylist(newList))
									{
									int oldTrackIndex = servicePlaylist.getCurrentIndex();
									int newTrackIndex;
									AudioItem oldTrack;
									// The old index is reused when the item at that index in the
									// service's playlist is still the item being played. Otherwise
									// the playing item is searched in the new list, first as an
									// item and then by URI. Example: the service played index 3,
									// but that track now sits at 5, so indexOf gives 5. If both
									// lookups give -1, the new list's index is left as it was.
									if (oldTrackIndex != -1 && AudioItem.isSame((oldTrack = servicePlaylist.getItem(oldTrackIndex)), activity.audioService.getCurrentItem()))
										newTrackIndex = oldTrackIndex;
									else
										{
										oldTrack = activity.audioService.getCurrentItem();
										if (oldTrack != null)
											{
											newTrackIndex = newList.indexOf(oldTrack);
											if (newTrackIndex == -1)
												newTrackIndex = newList.indexOfUri(oldTrack.getUri());
											}
										else
											newTrackIndex = -1;
										}
									if (newList.isValidIndex(newTrackIndex))
										newList.setCurrentIndex(newTrackIndex);
									}
								else
									break bindPlaylist;
								}
							// The new list takes over the service's player state before it is
							// handed to the service.
							newList.setPlayerState(activity.audioService.getState());
							}
						// Reached when the service had no playlist, an identical one, or the same
						// playlist; the service gets the new list and is told to refresh.
						activity.audioService.setPlaylist(newList);
						activity.audioService.refresh();
						}
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// The list may have changed significantly, so save it.
				activity.savePlaylist();
				// Repeats the hand-over when, before the swap, the service had no playlist or the
				// same one; the playlist field now holds the new list.
				if (bind)
					{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
					}
				activity.updateProgressUi();
				// A paused service restarts the ticker, the same as the audio receiver does on a
				// Paused broadcast.
				if (activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getState() == PlayerState.Paused)
					{
					if (activity.controls != null)
						activity.controls.start();
					}
				}
			}
		else if ("com.DraleRo.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			activity.expandPlaylist();
		else if ("com.DraleRo.OumKalthoum.Audio94042.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
			PlayOrder shuffleMode;
			RepeatMode repeatMode;
			// Only hand the refreshed Playlist to the audio service if it has none or is using the same Playlist.
			boolean bind = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
					.isSamePlaylist(activity.playlist));
			repeatMode = activity.getRepeatMode();
			shuffleMode = activity.getShuffleMode();
			// Get the list from the manager and set it as the current active list.
			Playlist newList = Audio94042_PlaylistManager.getCurrentPlaylist();
			if (newList != null)
				{
				activity.playlist = newList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				// Keep the service's current track selected in the refreshed Playlist.
				bindPlaylist:
					if (activity.audioService != null && newList != null)
						{
						Playlist servicePlaylist = activity.audioService.getPlaylist();
						if (servicePlaylist != null)
							{
							Playlist.checkState();
							if (! servicePlaylist.isIdenticalTo(activity.playlist))
								{
								if (servicePlaylist.isSamePlaylist(newList))
									{
									int oldTrackIndex = servicePlaylist.getCurrentIndex();
									int newTrackIndex;
									AudioItem oldTrack;
									if (oldTrackIndex != -1 && AudioItem.isSame((oldTrack = servicePlaylist.getItem(oldTrackIndex)), activity.audioService.getCurrentItem()))
										newTrackIndex = oldTrackIndex;
									else
										{
										oldTrack = activity.audioService.getCurrentItem();
										if (oldTrack != null)
											{
											newTrackIndex = newList.indexOf(oldTrack);
											if (newTrackIndex == -1)
												newTrackIndex = newList.indexOfUri(oldTrack.getUri());
											}
										else
											newTrackIndex = -1;
										}
									if (newList.isValidIndex(newTrackIndex))
										newList.setCurrentIndex(newTrackIndex);
									}
								else
									break bindPlaylist;
								}
							newList.setPlayerState(activity.audioService.getState());
							}
						activity.audioService.setPlaylist(newList);
						activity.audioService.refresh();
						}
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (bind)
					{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
					}
				}
			// The spinner is hidden whether or not the manager returned a playlist.
			activity.hideRefreshProgress();
			}
		else if ("com.DraleRo.OumKalthoum.Audio94042.PlaylistManager.broadcast.ERROR".equals(action))
			{
			String status = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
			if (status != null)
				{
				// The status extra must name a PlaylistStatus constant or valueOf throws; only
				// ERROR_EXPANDING has any effect.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus)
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
