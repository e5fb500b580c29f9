/*
 * Turns AudioService broadcasts into UI updates on the activity, but only while the activity's
 * playlist is the one the service holds. STATE_CHANGED sets the title, play/pause buttons, seek
 * bar and ticker by player state and then redraws the list. POSITION_CHANGED moves the seek bar
 * and the current time, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as
 * the title. It reads and writes the activity's package-private fields and methods directly.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95421$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio95421 activity;
	
	public Audio95421$AudioServiceReceiver(Audio95421 _activity)
	{
		activity = _activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();
		
		if(activity.isPlayingPlaylist())
		{
			if("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
				// valueOf throws for a missing or unknown state name, so the extra must always
				// carry a PlayerState constant name.
				PlayerState state = PlayerState.valueOf(stateName);
				
				switch(state)
				{
				// Preparing already shows the pause button and puts the position back to 0:00
				// before any position broadcast arrives.
				case Preparing:
					if(activity.audioService != null)
					{
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTicker();
					if(activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				// On stop, the title is blanked unless it already reads no_track.
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopTicker();
					if(activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopTicker();
					break;
				// Paused is the only state that starts the ticker; Preparing, Stopped and Playing
				// stop it.
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startTicker();
					break;
				default:
					break;
				}
				
				// The list is redrawn after every state change so rows can reflect the new state.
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
					int pos = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setCurrentTimeText(TimeFormatter.format(pos));
				}
			}
			else if("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String track = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
				
				// A missing or empty text becomes no_track; a non-empty one is blanked while the
				// service is stopped, unless the title already reads no_track.
				if(track != null && track.length() != 0)
				{
					/*
					 * Tracks have no titles when stopped
					 */
					if(activity.audioService != null &&
						activity.audioService.getState() == PlayerState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						track = "";
					}
				}
				else
				{
					track = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(track);
			}
			else if(!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)
					&& "com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action))
			{
				// TRACK_CHANGED is in the receiver's filter but takes no branch; only ERROR with a
				// non-null message changes the title.
				String error = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
				if(error != null)
				{
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
