/*
 * Turns the audio service's broadcasts into updates of the player activity's controls. Audio95492
 * creates it with itself in onStart, registers it for the state, position, now-playing text, track
 * and error actions, and unregisters it in onStop. onReceive branches on the action and, for state
 * changes, on the PlayerState. It writes straight into the activity's package-private fields such
 * as seekBar, progressTimer and currentTimeView. Every state change ends with the list adapter
 * being told to redraw.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio95492$AudioServiceReceiver extends BroadcastReceiver {
	final Audio95492 activity;

	public Audio95492$AudioServiceReceiver(Audio95492 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are ignored unless the service is playing this activity's playlist.
		if (this.activity.isPlayingPlaylist()) {
			// An action outside the five handled here falls through every branch and changes
			// nothing.
			if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
				int playerType = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
				// The STATE extra must be a PlayerState name, because valueOf throws on null
				// or unknown names.
				PlayerState state = PlayerState.valueOf(stateString);
				switch (state) {
					// Preparing resets the seek bar and the time to zero before playback starts,
					// and passes true so Pause shows while this playlist is loading.
					case Preparing:
						if (this.activity.audioService != null) {
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						}

						this.activity.updatePlayPauseButtons(true);
						if (this.activity.progressTimer != null && this.activity.currentTimeView != null) {
							// Pause starts this ticker. Every other handled state stops it and
							// forces the time view visible again.
							this.activity.progressTimer.stop();
							this.activity.currentTimeView.setVisibility(View.VISIBLE);
						}

						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}

						this.activity.setCurrentTime("0:00");
						break;
					case Stopped:
						// onStop nulls seekBar, so a Stopped broadcast may arrive before
						// refreshPlayerControls has found it again.
						if (this.activity.seekBar == null) {
							this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
						}

						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}

						this.activity.setCurrentTime("0:00");
						this.activity.updatePlayPauseButtons(false);
						if (this.activity.progressTimer != null && this.activity.currentTimeView != null) {
							this.activity.progressTimer.stop();
							this.activity.currentTimeView.setVisibility(View.VISIBLE);
						}

						// The title is cleared on stop unless it already shows the no-track
						// text.
						if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							this.activity.setTrackTitle("");
						}
						break;
					// refreshPlayerControls reloads duration, position and total time from the
					// service and schedules the one-second update before the buttons are set.
					case Playing:
						this.activity.refreshPlayerControls();
						this.activity.updatePlayPauseButtons(true);
						if (this.activity.progressTimer != null && this.activity.currentTimeView != null) {
							this.activity.progressTimer.stop();
							this.activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					// Paused leaves the position display as it is, and only starts the ticker and
					// shows Play.
					case Paused:
						this.activity.updatePlayPauseButtons(false);
						if (this.activity.progressTimer != null) {
							this.activity.progressTimer.start();
						}
						break;
					default:
						break;
				}
				// Runs after every state, including ones the switch ignores, so the rows redraw
				// for the new player state.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.activity.seekBar != null) {
					// A position broadcast is dropped when seekBar is null. Otherwise the same
					// value drives the bar and, through TimeFormatter, the time text, so it must
					// be in the unit of getDuration, which set the bar's max.
					int seekPosition = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(seekPosition);
					this.activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
				if (nowPlaying != null && nowPlaying.length() != 0) {
					// A stopped player blanks incoming now-playing text, unless the title
					// already shows no_track.
					if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null
							&& !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						nowPlaying = "";
					}
				} else {
					// Empty or missing text shows the no-track string.
					nowPlaying = this.activity.getString(R.string.no_track);
				}

				this.activity.setTrackTitle(nowPlaying);
			} else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update on a track change
			} else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
				// A null error message leaves the title as it is.
				String error_message = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
				if (error_message != null) {
					this.activity.setTrackTitle(error_message);
				}
			}
		}

	}
}
