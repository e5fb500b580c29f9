package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio94048$AudioServiceReceiver extends BroadcastReceiver
{

	final Audio94048 activity;

	public Audio94048$AudioServiceReceiver(Audio94048 audio94048)
	{
		super();
		activity = audio94048;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String s = intent.getAction();
		// Every broadcast is ignored unless the service is playing this activity's playlist, so
		// playback of another list never changes these controls.
		if (activity.isPlayingPlaylist())
		{
			if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(s))
			{
				String s1 = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for an unknown state name and
				// NullPointerException when the STATE extra is absent.
				PlayerState playerstate = PlayerState.valueOf(s1);
				switch (playerstate)
				{
				// Preparing shows the pause button and resets the seek bar and time to zero before
				// any position arrives.
				case Preparing:
					if (activity.audioService != null)
					{
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.timeUpdater != null && activity.timeCurrentView != null)
					{
						// timeUpdater is started only in Paused; each other handled state stops it
						// and forces the current-time view visible.
						activity.timeUpdater.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;

				// The seek bar is looked up again here because onStop nulls the activity's cached
				// reference.
				case Stopped:
					if (activity.seekBar == null)
					{
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.timeUpdater != null && activity.timeCurrentView != null)
					{
						activity.timeUpdater.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// The title is blanked only when it does not already show the no-track string.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					activity.refreshSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.timeUpdater != null && activity.timeCurrentView != null)
					{
						activity.timeUpdater.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;

				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.timeUpdater != null)
					{
						activity.timeUpdater.start();
					}
					break;

				default:
					break;
				}
				// The list is redrawn after every state change so each row reflects the new player
				// state.
				BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
				if (baseadapter != null)
				{
					baseadapter.notifyDataSetChanged();
				}
			} else
			if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(s))
			{
				// Position updates are dropped while no seek bar is cached; the position is in the
				// same units TimeFormatter.format takes.
				if (activity.seekBar != null)
				{
					int i = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(i);
					activity.setTimeCurrent(TimeFormatter.format(i));
				}
			} else
			if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
			{
				String s2 = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows the no-track string; a non-empty text arriving
				// while the service is stopped becomes an empty title, unless the title already
				// reads no-track.
				if (s2 == null || s2.length() == 0)
				{
					s2 = activity.getString(R.string.no_track);
				} else
				if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
				{
					s2 = "";
				}
				activity.setTrackTitle(s2);
			} else
			if (!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(s) && "com.DraleRo.OumKalthoum.broadcast.ERROR".equals(s))
			{
				String s3 = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
				if (s3 != null)
				{
					activity.setTrackTitle(s3);
				}
			}
		}
	}
}
