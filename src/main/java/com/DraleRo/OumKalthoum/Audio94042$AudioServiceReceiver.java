/*
 * Turns playback broadcasts from the audio service into updates of the activity's title, seekbar,
 * time label, play/pause buttons and list. It reads and writes the activity's package-visible
 * fields directly. It acts only while the activity's playlist is the one the service is playing. A
 * state change updates the controls for that state and then redraws the list adapter; position,
 * now-playing text and error broadcasts each touch a single view.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio94042$AudioServiceReceiver extends BroadcastReceiver
{
	
	final Audio94042 activity;
	
	
	public Audio94042$AudioServiceReceiver(Audio94042 activity)
		{
		this.activity = activity;
		}


	@Override
	public void onReceive(Context context, Intent intent)
		{
		String action = intent.getAction();
		// Broadcasts that arrive while the service is playing some other playlist are ignored
		// entirely.
		if (activity.isPlaylistActive())
			{
			if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
				{
				String stateString = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
				// The state extra must be the exact name of a PlayerState constant: valueOf throws
				// IllegalArgumentException for any other text and NullPointerException when the
				// extra is missing.
				PlayerState state = PlayerState.valueOf(stateString);
				switch (state)
					{
				// Preparing resets the seekbar and time to zero but already shows the pause button
				// by passing true; the ticker is stopped and the current time label forced
				// visible.
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					activity.updatePlayPauseButtons(true);
					if (activity.controls != null && activity.currentTimeView != null)
						{
						activity.controls.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.updateProgressUi();
					activity.updatePlayPauseButtons(true);
					if (activity.controls != null && activity.currentTimeView != null)
						{
						activity.controls.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					break;
				// Paused shows the play button and starts the ticker; Preparing, Playing and
				// Stopped stop it instead.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.controls != null)
						activity.controls.start();
					break;
				case Stopped:
					if (activity.seekBar == null)
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.controls != null && activity.currentTimeView != null)
						{
						activity.controls.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					// On stop the title is cleared, unless it is null or already shows the
					// no-track string, in which case it is left alone.
					if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))
						;
					else
						activity.setTrackTitle("");
				default:
					break;
					}
				// Every state broadcast, whichever state it names, ends with a list redraw.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				}
			else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
				{
				if (activity.seekBar != null)
					{
					// The position extra goes straight into the seekbar, whose maximum
					// updateProgressUi sets from getDuration, so both must use the same unit; a
					// missing extra counts as 0.
					int position = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
					}
				}
			else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
				String text = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no-track string. Otherwise, if the service
				// is stopped and the title shows something other than that string, the title is
				// cleared rather than set to the new text.
				if (text == null || text.length() == 0)
					text = activity.getString(R.string.no_track);
				else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track)))
						text = "";
				activity.setTrackTitle(text);
				}
			else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action))
				{
				// An error replaces the title with its message; a missing message changes nothing.
				String status = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
				if (status != null)
					activity.setTrackTitle(status);
				}
			}
		}
	
}
