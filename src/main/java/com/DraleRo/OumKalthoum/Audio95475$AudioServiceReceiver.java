/*
 * Turns audio service broadcasts into updates of Audio95475's seek bar, play and pause buttons,
 * time blink and title text. Actions are matched on their action strings, which must match the
 * filter the activity registers in onStart. State changes also redraw the playlist rows, while
 * position, text and error broadcasts update only their own views.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95475$AudioServiceReceiver extends BroadcastReceiver {
	final Audio95475 activity;
	
	public Audio95475$AudioServiceReceiver(Audio95475 activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Every broadcast is ignored unless the service is playing this activity's playlist.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				int type;
				String stateExtra = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
				type = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
				
				// The STATE extra must be a PlayerState name; valueOf throws for a null or unknown
				// value.
				PlayerState state = PlayerState.valueOf(stateExtra);
				// Each case sets the buttons and the time blink together, so the controls match
				// the reported state.
				switch (state) {
				case Stopped:
					// Stopped looks the seek bar up again if onStop dropped it, then zeroes it and
					// the current time.
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
					// Clears the title on stop unless it already shows the no_track placeholder.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					
					break;
					
				case Playing:					
					// Playing lets updateSeekBar reload the duration and position and schedule the
					// next one-second position update.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					break;
					
				case Paused:
					// Paused keeps the seek bar where it is, and the blinking time marks the pause
					// instead.
					activity.updatePlayPauseButtons(false);
					activity.startTimeBlink();
					
					break;
					
				case Preparing:
					// Preparing takes the title from the service and shows 0:00 before the new
					// track reports a position.
					if (activity.service != null) {
						activity.setTrackTitle(activity.service.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					
					break;
					
				default:
					break;
				}
				
				// Redraws the rows so the playing marker follows the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}				
			} else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar the time text is not updated either.
				if (activity.seekBar != null) {
					int position;
					
					// The value feeds both the seek bar and TimeFormatter, so it must use the same
					// unit as the duration set as the seek bar maximum. A missing extra gives 0.
					position = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text;
				text = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no_track placeholder. While stopped, other text is blanked
				// unless the placeholder is already showing.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.service != null) {
					if (   activity.service.getState() == PlayerState.Stopped 
						&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update
			} else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
				
				// A missing error message leaves the current title in place.
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
