/*
 * Turns playback-service broadcasts into updates on the Audio95412 screen. State changes drive the
 * play and pause buttons, the seek bar, the loading indicator and the title. Position broadcasts
 * move the seek bar and the current-time text, and now-playing text and error broadcasts set the
 * title. The receiver reads and writes the activity's package-visible fields directly. Every view
 * is null-checked because the activity looks views up lazily and clears some of them in onStop.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio95412$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose fields and views every branch updates; it is set once in the constructor.
	 */
	final Audio95412 audio;

	public Audio95412$AudioServiceReceiver(final Audio95412 activity)
	{
		super();

		audio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Every broadcast is ignored unless the service holds this screen's playlist.
		if (audio.isPlayingPlaylist())
		{
			if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
			{
				// The state arrives as the name of a PlayerState constant and is matched against
				// those names below.
				String stateStr = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
				// valueOf throws on a missing or unknown state extra.
				PlayerState state = PlayerState.valueOf(stateStr);

				switch (state)
				{
					case Paused:
						audio.updatePlayButtons(false);

						if (audio.loadingIndicator != null)
						{
							// Paused is the only state that starts the loading indicator. Playing,
							// Preparing and Stopped stop it and show the current time again.
							audio.loadingIndicator.start();
						}

						break;

					case Playing:
						audio.refreshSeekBar();
						audio.updatePlayButtons(true);

						if (audio.loadingIndicator != null && audio.timeCurrentView != null)
						{
							audio.loadingIndicator.stop();
							audio.timeCurrentView.setVisibility(View.VISIBLE);
						}

						break;

					case Preparing:
						if (audio.audioService != null)
						{
							// A track that is preparing is usually a new one, so the title is read
							// again from the service's now-playing text.
							audio.setTrackTitle(audio.audioService.getNowPlayingText());
						}

						audio.updatePlayButtons(true);

						if (audio.loadingIndicator != null && audio.timeCurrentView != null)
						{
							audio.loadingIndicator.stop();
							audio.timeCurrentView.setVisibility(View.VISIBLE);
						}

						if (audio.seekBar != null)
						{
							audio.seekBar.setProgress(0);
						}

						// Set by hand so the label agrees with the zeroed seek bar before any
						// POSITION_CHANGED broadcast arrives.
						audio.setCurrentTimeText("0:00");
						break;

					case Stopped:
						if (audio.seekBar == null)
						{
							// onStop clears seekBar, so this branch looks it up again. The other
							// branches skip the seek bar while it is null.
							audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
						}

						if (audio.seekBar != null)
						{
							audio.seekBar.setProgress(0);
						}

						audio.setCurrentTimeText("0:00");
						audio.updatePlayButtons(false);

						if (audio.loadingIndicator != null && audio.timeCurrentView != null)
						{
							audio.loadingIndicator.stop();
							audio.timeCurrentView.setVisibility(View.VISIBLE);
						}

						// Clears the title on stop, unless it already shows no_track.
						if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
						{
							audio.setTrackTitle("");
						}

						break;

					default:
				}

				BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
				if (adapter != null)
				{
					// Redrawn after every state change so the rows reflect the new state.
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
			{
				if (audio.seekBar != null)
				{
					// A missing extra gives 0. The value uses the same units as the maximum that
					// refreshSeekBar takes from getDuration, and TimeFormatter turns it into the
					// label text.
					int seekPosition = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);

					audio.seekBar.setProgress(seekPosition);
					audio.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String str = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");

				// Empty text becomes no_track. While stopped, other text blanks the title unless
				// it already shows no_track.
				if (str == null || str.length() == 0)
				{
					str = audio.getString(R.string.no_track);
				}
				else
				{
					if (audio.audioService != null && audio.audioService.getState() == PlayerState.Stopped &&
						audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
					{
						str = "";
					}
				}

				audio.setTrackTitle(str);
			}
			else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action))
			{
				// Track changes arrive with the state and text broadcasts.
			}
			else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action))
			{
				String error = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");

				// A broadcast without a message leaves the current title in place.
				if (error != null)
				{
					audio.setTrackTitle(error);
				}
			}
		}
	}
}
