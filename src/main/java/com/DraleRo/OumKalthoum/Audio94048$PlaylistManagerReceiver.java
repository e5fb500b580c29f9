package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94048$PlaylistManagerReceiver extends BroadcastReceiver
{

	final Audio94048 activity;

	public Audio94048$PlaylistManagerReceiver(Audio94048 audio94048)
	{
		super();
		activity = audio94048;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String s = intent.getAction();
		if ("com.DraleRo.OumKalthoum.Audio94048.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
		{
			boolean flag = false;
			if (activity.audioService != null)
			{
				Playlist playlist = activity.audioService.getPlaylist();
				// flag is computed before the playlist field is replaced: true when the service
				// has no playlist or holds this activity's. Only then is the new list set and
				// refreshed on the service again below.
				if (playlist == null || playlist.isSamePlaylist(activity.playlist))
				{
					flag = true;
				}
			}
			// The modes come from preferences, so the new list keeps the user's current shuffle
			// and repeat choices.
			RepeatMode repeatmode = activity.getRepeatMode();
			PlayOrder playorder = activity.getShuffleMode();
			Playlist playlist1 = Audio94048_PlaylistManager.getCurrentPlaylist();
			if (playlist1 != null)
			{
				activity.playlist = playlist1;
				activity.playlist.setRepeatMode(repeatmode);
				activity.playlist.setPlayOrder(playorder);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only this branch calls savePlaylist; the expanded branch below does not.
				activity.savePlaylist();
				if (flag)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshSeekBar();
				// A paused service that is playing this list restarts the ticker, which the state
				// receiver does on Paused broadcasts.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused && activity.timeUpdater != null)
				{
					activity.timeUpdater.start();
				}
			}
		} else
		{
			if ("com.DraleRo.OumKalthoum.Audio94048.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
			{
				// expandPlaylist sends the EXPAND action and shows the progress view.
				activity.expandPlaylist();
				return;
			}
			if ("com.DraleRo.OumKalthoum.Audio94048.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
			{
				boolean flag1 = false;
				if (activity.audioService != null)
				{
					Playlist playlist3 = activity.audioService.getPlaylist();
					if (playlist3 == null || playlist3.isSamePlaylist(activity.playlist))
					{
						flag1 = true;
					}
				}
				RepeatMode repeatmode1 = activity.getRepeatMode();
				PlayOrder playorder1 = activity.getShuffleMode();
				Playlist playlist4 = Audio94048_PlaylistManager.getCurrentPlaylist();
				if (playlist4 != null)
				{
					activity.playlist = playlist4;
					activity.playlist.setRepeatMode(repeatmode1);
					activity.playlist.setPlayOrder(playorder1);
					activity.syncServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					activity.updateShuffleIndicator(activity.getShuffleMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
					if (flag1)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}
				// The progress view is hidden even when the manager's slot held no playlist.
				activity.hideProgressAction();
				return;
			}
			if (!"com.DraleRo.OumKalthoum.Audio94048.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s) && "com.DraleRo.OumKalthoum.Audio94048.PlaylistManager.broadcast.ERROR".equals(s))
			{
				String s1 = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
				if (s1 != null)
				{
					// Only ERROR_EXPANDING has an effect; valueOf throws on a status name it does
					// not know.
					switch (PlaylistStatus.valueOf(s1))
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
}
