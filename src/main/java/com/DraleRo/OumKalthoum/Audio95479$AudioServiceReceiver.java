/*
 * Turns player-service broadcasts into screen updates on the Audio95479 it was built with, but
 * only while the service holds that screen's own playlist (isServicePlayingPlaylist).
 * STATE_CHANGED resets or refreshes the seek bar, time text, title and play/pause buttons
 * according to the PlayerState, then redraws the list. POSITION_CHANGED moves the seek bar, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio95479$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio95479 activity;

	public Audio95479$AudioServiceReceiver(Audio95479 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Broadcasts that arrive while the service holds another playlist are ignored entirely,
		// errors included.
		if(this.activity.isServicePlayingPlaylist())
		{
			if("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
			{
				String servicePlayerStateExtra = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
				int servicePlayerType = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);

				// valueOf throws for a missing or unknown state name.
				PlayerState state = PlayerState.valueOf(servicePlayerStateExtra);
				switch(state)
				{
					case Preparing:
						// Preparing shows the pause button, stops the blink, zeroes the seek bar
						// and time, and takes the title from the service when it is bound.
						if(activity.audioService != null)
						{
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						activity.updatePlayPauseButtons(true);
						if((activity.progressUpdater != null) && (activity.currentTimeView != null))
						{
							activity.progressUpdater.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}

						if(activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}

						activity.setCurrentTimeText("0:00");
						break;
					case Stopped:
						// The seek bar is looked up again because the activity's onStop nulls the
						// field.
						if(activity.seekBar == null)
						{
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}

						if(activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}

						activity.setCurrentTimeText("0:00");

						activity.updatePlayPauseButtons(false);
						if((activity.progressUpdater != null) && (activity.currentTimeView != null))
						{
							activity.progressUpdater.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}

						// The title is cleared unless it already shows the no-track text.
						if(activity.statusText != null)
						{
							if(!activity.statusText.equals(activity.getString(R.string.no_track)))
							{
								activity.setTrackTitle("");
							}
						}
						break;
					case Playing:
						// updateSeekBar reloads duration and position and schedules the next
						// progress update while playing.
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if((activity.progressUpdater != null) && (activity.currentTimeView != null))
						{
							activity.progressUpdater.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						// Pausing starts the time blink; the other states stop it when the
						// time view exists.
						activity.updatePlayPauseButtons(false);
						if(activity.progressUpdater != null)
						{
							activity.progressUpdater.start();
						}
						break;
					default:
						break;
				}

				// The list is redrawn after every state change so its rows reflect the new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if(adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
			{
				if(activity.seekBar != null)
				{
					// Same units as the seek bar maximum, which updateSeekBar sets from the
					// service duration.
					int seekPosition = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String statusText = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no-track string. Example: text "X" arrives
				// while the service is stopped and the title reads "Y"; the title becomes empty
				// rather than "X".
				if((statusText == null) || (statusText.length() == 0))
				{
					statusText = activity.getString(R.string.no_track);
				}
				else if((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track))))
				{
					statusText = "";
				}

				activity.setTrackTitle(statusText);
			}
			else if(!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action) && "com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action))
			{
				// An error message replaces the title, and a missing one leaves it as it is;
				// TRACK_CHANGED takes none of these branches.
				String statusText = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
				if(statusText != null)
				{
					activity.setTrackTitle(statusText);
				}
			}
		}
	}
}
