package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Registered in onStart for the five service broadcasts. Every broadcast is ignored unless the
 * service is playing this activity's playlist.
 */
public class Audio94049$AudioServiceReceiver extends BroadcastReceiver {
	final Audio94049 activity;
	
	public Audio94049$AudioServiceReceiver(Audio94049 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Only react while this activity's playlist is the one being played
		if (activity.isPlayingThisPlaylist()) {
			if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state extra is missing or names no PlayerState constant.
				PlayerState state = PlayerState.valueOf(stateName);
				
				switch (state) {
				case Stopped:
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					
					// Reset the seekbar
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					
					// Reset the time indicator
					activity.setCurrentTime("0:00");
					
					// Show the play button and hide the pause button
					activity.updatePlayButtons(false);
					
					// Stop blinking the current time
					if (activity.progressTimer != null) {
						if (activity.timeCurrent != null) {
							activity.progressTimer.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}
					}
					
					// Next, reset the status text
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					
					break;
				case Preparing:
					// Restore the now playing text
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					
					// Show the pause button and hide the play button
					activity.updatePlayButtons(true);
					
					// Stop blinking the current time
					if (activity.progressTimer != null) {
						if (activity.timeCurrent != null) {
							activity.progressTimer.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}
					}
					
					// Reset the seekbar
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					
					// Reset the time indicator
					activity.setCurrentTime("0:00");
					
					break;
				case Playing:
					// Update the seekbar and show the pause button
					activity.updateSeekBar();
					
					activity.updatePlayButtons(true);
					
					// Stop blinking the current time
					if (activity.progressTimer != null) {
						if (activity.timeCurrent != null) {
							activity.progressTimer.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}
					}
					
					break;				
				case Paused:
					// Show the play button
					activity.updatePlayButtons(false);
					
					// Blink the current time while paused
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
					
					break;
				default:
					break;
				}
				
				// Every state change redraws the rows so their indicators follow the player.
				BaseAdapter arrayAdapter = (BaseAdapter) activity.getListAdapter();
				if (arrayAdapter != null) {
					arrayAdapter.notifyDataSetChanged();
				}
			} else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent
							.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
				
				// Empty text becomes "no track". While stopped, any other text is cleared instead
				// of shown.
				if (text != null && text.length() != 0) {
					// While stopped, clear the text unless it is already "No track"
					if (activity.audioService != null
							&& activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				} else {
					// Fallback text for an empty now playing string
					text = activity.getString(R.string.no_track);
				}
				
				activity.setTrackTitle(text);
			} else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do
			} else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
				String err = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
				
				// An error replaces the status text only when a message is attached.
				if (err != null) {
					activity.setTrackTitle(err);
				}
			}
		}
	}
}
