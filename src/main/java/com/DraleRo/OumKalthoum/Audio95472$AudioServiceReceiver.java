/*
 * Receives broadcasts from the audio service and copies playback state onto the activity's title,
 * seek bar, time label, play/pause buttons and list rows. It keeps the activity it was built with
 * and reads and writes that activity's package-visible fields directly (audioService, seekBar,
 * currentTimeView, progressTicker, statusText). A broadcast is acted on only when the service
 * holds the same playlist as the activity. The activity registers this receiver in onStart and
 * unregisters it in onStop.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio95472$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor; every UI update in onReceive goes through this reference.
	 */
	final Audio95472 activity;

	public Audio95472$AudioServiceReceiver(Audio95472 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Drops every action, not just state changes, while the service plays a different
		// playlist, so this screen never shows another list's position or title.
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws when the STATE extra is missing or names no PlayerState
				// constant, so the service must always send a valid state name.
				PlayerState playerState = PlayerState.valueOf(state);
				switch (playerState) {
				// Preparing: the title comes from the service, the pause button is shown, and
				// progress and time are reset to zero before the new track reports a position.
				case Preparing:
					if (activity.audioService != null) {
						String title = activity.audioService.getNowPlayingText();
						activity.setTrackTitle(title);
					}

					activity.updatePlayPauseButtons(true);
					// Stopping the ticker and forcing the time label visible leaves the label
					// shown steadily; Paused is the only state that starts the ticker.
					if (activity.progressTicker != null) {
						if (activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					// onStop clears seekBar, so it is looked up again here before being reset to
					// zero.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null) {
						if (activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}

					// Blanks the title unless it already shows the no_track text, so that
					// placeholder is kept after a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					// updateSeekBar rereads duration and position from the service and schedules
					// the once-a-second position updater.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null) {
						if (activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					break;
				// Paused shows the play button and starts the ticker on the time label.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
					break;
				default:
					break;
				}
				// Every state change redraws the list so the rows match the new player state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are ignored until a seek bar has been looked up; the same value
				// moves the bar and is formatted for the time label.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					String time = TimeFormatter.format(position);
					activity.setCurrentTime(time);
				}
			} else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// An empty or missing text falls back to the no_track string, so the title slot is
				// never left blank by this branch.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
						// Don't show stale text once playback has stopped
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							// The late text is replaced with an empty title only if the title does
							// not already hold the no_track placeholder.
							nowPlaying = "";
						}
					}
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do
			} else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
				// The error text takes the title slot; a broadcast with no message leaves the
				// current title unchanged.
				String message = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
