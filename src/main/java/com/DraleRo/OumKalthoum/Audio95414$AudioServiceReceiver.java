/*
 * Turns broadcasts from the audio service into updates of the Audio95414 screen it was built with.
 * Every broadcast is ignored unless the activity's playlist is the one the service currently
 * holds, so events about another list never touch this screen. A state change drives the
 * play/pause buttons, the seek bar, the blinking of the elapsed time and the track title, then
 * redraws the list. Position, now-playing text and error broadcasts each update a single view. The
 * activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver used to receive updates from the audio service and update
 * the activity's state accordingly.
 */

public class Audio95414$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and service reference are updated; set once by the constructor.
	 */
	final Audio95414 activity;

    public Audio95414$AudioServiceReceiver(Audio95414 activity) {
	this.activity = activity;
    }
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingThisPlaylist()) {
			String errorMessage;
			if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);

				// PlayerState.valueOf throws IllegalArgumentException when the STATE extra is not
				// a PlayerState name, and NullPointerException when the extra is missing.
				switch (PlayerState.valueOf(state)) {
				// A new track is being prepared: show its title and the pause button, stop
				// blinking, and zero the position before any POSITION_CHANGED broadcast arrives.
				case Preparing:
					if (activity.audioService != null) {
					    activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlinking();

					// reset current position for the new track
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				// After a stop the time stops blinking and play is shown, because
				// updatePlayPauseButtons(false) hides pause.
				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlinking();

					// reset the track info
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// The title is cleared only when it is not already the no-track text, so a
						// no-track message stays on screen.
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.refreshSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlinking();
					break;
				// Blinking the elapsed time is how a pause is shown; it goes on until a Playing,
				// Preparing or Stopped state stops it.
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startTimeBlinking();
					break;
				default:
					break;
				}

				// Rows are redrawn after every state change, so row views that depend on the
				// player state are rebuilt.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra reads as 0. The value is used both as seek bar progress and
					// as formatted time, so it shares units with the maximum that refreshSeekBar
					// takes from getDuration.
					int curPos = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION",
							0);
					activity.seekBar.setProgress(curPos);
					activity.setCurrentTime(TimeFormatter.format(curPos));
				}
			} else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent
						.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to the no-track string. When the service is
				// stopped and the title shows something other than no-track, the title is blanked
				// rather than showing text for a track that no longer plays.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null
							&& activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlaying = "";
					}
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
				// track changes need no handling here
			} else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
				// A broadcast without a message leaves the current title unchanged.
				errorMessage = intent
						.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
