/*
 * Turns the playback service's broadcasts into updates on the audio list activity. Every broadcast
 * is ignored unless the activity's playlist is the one the service holds. A state change sets the
 * title, play/pause buttons, seek bar and time blinking, then redraws the list. A position change
 * moves the seek bar and current time, a text change sets the title, and an error broadcast shows
 * its message in the title. The activity creates and registers this receiver in onStart and
 * unregisters it in onStop.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94051$AudioServiceReceiver extends BroadcastReceiver {
    final Audio94051 activity;

	public Audio94051$AudioServiceReceiver(Audio94051 audioActivity) {
        this.activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
		// Broadcasts about another playlist, or ones arriving before the service is bound, are
		// dropped so they cannot overwrite this screen's controls.
		if (this.activity.isPlayingPlaylist()) {
            if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws if the STATE extra is missing or names no PlayerState
                // constant, so the sender must send one of the constant names.
                PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
					case Preparing:
						if (this.activity.audioService != null) {
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						}
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopTimeBlinking();
						// A new track is starting, so the position goes back to zero before the
						// first position broadcast arrives.
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setCurrentTimeText("0:00");
						break;

					case Stopped:
						this.activity.resetSeekBar();
						this.activity.updatePlayPauseButtons(false);
						this.activity.stopTimeBlinking();

						// keep a message saying that nothing is playing
						if (this.activity.statusText != null
								&& !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							this.activity.setTrackTitle("");
						}
						break;

					case Playing:
						this.activity.updateSeekBar();
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopTimeBlinking();
						break;

					case Paused:
						this.activity.updatePlayPauseButtons(false);
						this.activity.startTimeBlinking();
						break;

					default:
						break;
				}
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.activity.seekBar != null) {
					int position = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					this.activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String info = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // If the service is stopped and the title holds something other than the no-track
                // message, a non-empty text becomes an empty title. In every other case the text
                // is shown as sent.
                if (info != null && info.length() != 0) {
					if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped
							&& this.activity.statusText != null
							&& !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						info = "";
					}
                } else {
					// A missing or empty text shows the no-track message.
					info = this.activity.getString(R.string.no_track);
                }
				this.activity.setTrackTitle(info);
            } else if (!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)
					&& "com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
            	String error = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
            	if (error != null) {
					this.activity.setTrackTitle(error);
            	}
            }
        }
    }
}
