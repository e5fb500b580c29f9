/*
 * Feeds playback broadcasts from the audio service into the audio list activity's controls. The
 * activity creates it in onStart, passing itself to the constructor, and registers it for the
 * state, position, now-playing text, track and error actions. The activity unregisters it in
 * onStop. It works directly on the activity's package-visible fields (seekBar, statusText,
 * audioService) and helper methods, so those must stay reachable from this class.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95423$AudioServiceReceiver extends BroadcastReceiver {
	final Audio95423 activity;

	public Audio95423$AudioServiceReceiver(Audio95423 activity0)  {
		super();
		this.activity = activity0;
	}

	/**
	 * While the activity's playlist is the one being played, updates the display
	 * on player state, position, now-playing text and error broadcasts.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (activity.isPlayingPlaylist()) {
			if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);

				// PlayerState.valueOf throws if the STATE extra is missing or names no constant,
				// so the sender must always include a valid state name.
				switch (PlayerState.valueOf(stateName)) {
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.blinkCurrentTime();
					break;
				// A new track is being prepared, so the title comes from the service and the bar
				// and clock restart at zero.
				case Preparing:
					if (activity.audioService!=null) {
						String status = activity.audioService.getNowPlayingText();
						activity.setTrackTitle(status);
					}
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.showCurrentTime();
					// After a stop the title is cleared unless it already shows the no-track
					// placeholder, so that placeholder text survives.
					if (activity.statusText != null) {
						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
					break;
				default:
					break;
				}
				// Rows are redrawn on every state change so the list reflects the new player
				// state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String status = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no-track placeholder. Otherwise, while the
				// service is stopped and a real title is shown, the title is blanked instead of
				// replaced.
				if (status != null && status.length() != 0) {
					if (activity.audioService != null) {
						if (activity.audioService.getState() == PlayerState.Stopped) {
							if (activity.statusText != null
									&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
								status = "";
							}
						}
					}
				} else {
					status = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(status);
			} else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
