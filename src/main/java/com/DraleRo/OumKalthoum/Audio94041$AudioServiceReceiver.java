/*
 * Passes the audio service's broadcasts on to the activity's controls, but only while the
 * activity's playlist is the one the service is playing. The intent action picks the path. State
 * changes set the play/pause buttons, seek bar, elapsed-time blink and title. Position changes
 * move the seek bar and time, text changes set the title, and errors show their message as the
 * title. The receiver works directly on the activity's package-private fields (audioService,
 * seekBar, statusText), so it shares their state with the activity's own methods.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * A BroadcastReceiver that listens to broadcasts sent from the
 * {@link AudioService}.
 */
public class Audio94041$AudioServiceReceiver extends BroadcastReceiver {

	/** Activity that receives the broadcasts. */
	final Audio94041 activity;

	/**
	 * @param activity Reference to Audio94041
	 */
	public Audio94041$AudioServiceReceiver(Audio94041 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingCurrentPlaylist is false when audioService or playlist is null or the playlists
		// differ, so every broadcast is then dropped.
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				String stateString =
					intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the STATE extra is missing or names no PlayerState
				// constant.
				switch (PlayerState.valueOf(stateString)) {
				case Preparing:
					// Preparing starts a new track, so the title comes from the service and
					// progress restarts at zero.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Paused starts the ticker that blinks the elapsed time; the other states call
					// showCurrentTime to stop it.
					activity.blinkCurrentTime();
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.showCurrentTime();
					// A stopped player blanks the title, unless the title already shows the
					// no-track text.
					if (activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// Redraws the rows after any state change so they show the new player state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int seekPos = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPos);
					activity.setCurrentTime(TimeFormatter.format(seekPos));
				}
			}
			else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText =
					intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no-track string. A stopped service
				// blanks the title instead, matching the Stopped branch above.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null &&
						 activity.audioService.getState() == PlayerState.Stopped &&
						 activity.statusText != null &&
						 !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
			
			}	
			else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title as it was.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
