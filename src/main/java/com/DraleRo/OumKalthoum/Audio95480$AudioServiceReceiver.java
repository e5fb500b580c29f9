/*
 * Keeps Audio95480's player controls in step with AudioService broadcasts. The activity registers
 * it in onStart and unregisters it in onStop. STATE_CHANGED drives the play and pause buttons, the
 * seek bar and the time blink according to the player state. POSITION_CHANGED moves the seek bar
 * and the time, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR puts its message in the title.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95480$AudioServiceReceiver extends BroadcastReceiver {
	final Audio95480 activity;
	
	public Audio95480$AudioServiceReceiver(Audio95480 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Every broadcast is ignored unless the service plays this activity's playlist.
		if (activity.isPlaybackActive()) {
		if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
			String stateString = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
			intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
			
			// A null extra throws NullPointerException and an unknown name throws
			// IllegalArgumentException.
			PlayerState playerState = PlayerState.valueOf(stateString);

			switch (playerState) {
			case Playing:
				// When Playing, updateSeekBar reads the duration and position again and may post
				// the progress updater, and the blink stops so the time stays shown.
				activity.updateSeekBar();
				
				activity.updatePlayPauseButtons(true);
				
				activity.stopTimeBlink();
				break;
				
			// When Preparing, the buttons show the active state while the new track loads, the
			// title comes from the service, and the seek bar and time go back to the start.
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}

				activity.updatePlayPauseButtons(true);
				
				activity.stopTimeBlink();

				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				
				activity.setCurrentTime("0:00");
				break;
				
			// Paused makes the elapsed time blink; the other states stop the blink.
			case Paused:
				activity.updatePlayPauseButtons(false);
				
				activity.startTimeBlink();
				break;
				
			case Stopped:
				// When Stopped, resetSeekBar zeroes the bar and time, and it first looks the seek
				// bar up again if onStop dropped it.
				activity.resetSeekBar();

				activity.updatePlayPauseButtons(false);

				activity.stopTimeBlink();

				// Stopped clears the title unless it already shows the no_track text.
				if ((activity.statusText != null) && !(activity.statusText.equals(activity.getString(R.string.no_track)))) {
					activity.setTrackTitle("");
				}
				
				break;
				
			default:
				break;
			}
			// Rows are redrawn after every state change.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// A missing position extra reads as 0, so the bar and the label jump to the start.
				int position = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(TimeFormatter.format(position));
			}
		} else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String text = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
			// Empty text shows the no_track placeholder. While the service is stopped, any other
			// title is blanked.
			if ((text == null) || (text.length() == 0)) {
				text = activity.getString(R.string.no_track);
			} else {
				// For example, the service is Stopped and the title still shows an earlier track:
				// any non-empty text becomes "", so the stopped screen stays blank. If the title
				// already shows no_track, the new text goes through unchanged.
				if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) && (activity.statusText != null))
					if (!(activity.statusText.equals(activity.getString(R.string.no_track)))) {
						text = "";
					}
			}
			activity.setTrackTitle(text);
		} else if (!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)
				&& "com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
			// Reached only for ERROR, since TRACK_CHANGED is ignored; the message replaces the
			// title when present.
			String msgText = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
			if (msgText != null)
				activity.setTrackTitle(msgText);
		}
		}
	}

}
