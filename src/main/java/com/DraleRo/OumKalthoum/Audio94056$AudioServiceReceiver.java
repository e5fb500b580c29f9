/*
 * Relays playback broadcasts from the audio service into the list activity's controls, but only
 * while the activity's playlist is the one the service holds. A STATE_CHANGED broadcast is mapped
 * through PlayerState to play/pause button visibility, a seek bar reset or refresh, and starting
 * or stopping the progress timer. The list adapter is then told to redraw so each row follows the
 * new state. POSITION_CHANGED moves the seek bar, and NOW_PLAYING_TEXT_CHANGED and ERROR rewrite
 * the track title. The receiver reads and writes the activity's package-visible fields directly,
 * relying on the activity having registered it in onStart.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio94056$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and fields this receiver updates; it is set once in the
	 * constructor.
	 */
	final Audio94056 activity;

	public Audio94056$AudioServiceReceiver(Audio94056 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts arriving while the service holds some other playlist are dropped entirely, so
		// playback started elsewhere never moves this screen's seek bar or title.
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra(
						"com.DraleRo.OumKalthoum.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
	            // PlayerState.valueOf throws if the STATE extra is missing or names no constant,
	            // so every STATE_CHANGED sender has to include a valid state name.
	            switch (PlayerState.valueOf(stateName)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(
								activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// The timer started in the Paused case can leave the current-time view hidden,
					// so it is stopped and the view forced visible whenever playback leaves the
					// paused state.
					if (activity.progressTimer != null
							&& activity.currentTimeView != null) {
			    		activity.progressTimer.stop();
				    	activity.currentTimeView.setVisibility(View.VISIBLE);
			    	}
			    	if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
			    	activity.setCurrentTimeText("0:00");
					break;
				case Stopped:
					// The seek bar is looked up again here because onStop sets the field to null.
					if (activity.seekBar == null) {
				    	activity.seekBar =
				    			(SeekBar) activity.findViewById(R.id.seekbar);
				    }
				    if (activity.seekBar != null) {
			    		activity.seekBar.setProgress(0);
				    }
					activity.setCurrentTimeText("0:00");
		    		activity.updatePlayPauseButtons(false);
		    		if (activity.progressTimer != null
							&& activity.currentTimeView != null) {
			    		activity.progressTimer.stop();
				    	activity.currentTimeView.setVisibility(View.VISIBLE);
			    	}
		    		// On stop the title is blanked unless it already shows the no-track string,
		    		// which is kept.
		    		if (activity.statusText != null
			    		&& !activity.statusText.equals(
			    			activity.getString(R.string.no_track))) {
			    		activity.setTrackTitle("");
	            	}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null
							&& activity.currentTimeView != null) {
			    		activity.progressTimer.stop();
				    	activity.currentTimeView.setVisibility(View.VISIBLE);
			    	}
					break;
				case Paused:
		            activity.updatePlayPauseButtons(false);
		            if (activity.progressTimer != null) {
		            	activity.progressTimer.start();
		            }
		            break;
				default:
					break;
	            }
	            // After any state change the rows redraw so their play indicators match the
	            // service.
	            BaseAdapter adapter =
						((BaseAdapter) activity.getListAdapter());
				if (adapter != null) {
			    	adapter.notifyDataSetChanged();
				}
			}
			else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				// The position extra defaults to 0, so a broadcast without it sends the bar back
				// to the start; nothing happens while the seek bar reference is null.
				if (activity.seekBar != null) {
			    	int position = intent.getIntExtra(
			    			"com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
			    	activity.seekBar.setProgress(position);
			    	activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String audioItemText = intent.getStringExtra(
						"com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no-track string. Otherwise, if the service has
				// stopped and the title isn't the no-track string, the title is blanked, the same
				// as in the Stopped branch above.
				if (audioItemText == null
						|| audioItemText.length() == 0) {
					audioItemText = activity.getString(
							R.string.no_track);
				}
				else if (activity.audioService != null
						&& activity.audioService.getState()
							== PlayerState.Stopped
						&& (activity.statusText != null
		    				&& !activity.statusText.equals(
			    				activity.getString(R.string.no_track)))) {
					audioItemText = "";
				}
				activity.setTrackTitle(audioItemText);
			}
			else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
				String errorMessage
						= intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
				// A broadcast with no message leaves the current title unchanged.
				if (errorMessage != null) {
			    	activity.setTrackTitle(errorMessage);
			    }
			}
		}
	}

}
