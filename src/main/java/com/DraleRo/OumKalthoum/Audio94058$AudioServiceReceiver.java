/*
 * Turns playback broadcasts from the audio service into updates on the owning activity's seek bar,
 * play and pause buttons, clock, title and list. Each broadcast is dropped unless the service is
 * playing the activity's own playlist. After that check the action picks the work: state changes
 * redraw controls and the list, position changes move the bar and clock, text changes set the
 * title, and errors show their message. TRACK_CHANGED and unknown actions change nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94058$AudioServiceReceiver extends BroadcastReceiver {

	final Audio94058 activity;
	
	public Audio94058$AudioServiceReceiver(Audio94058 audio94058) {
		activity = audio94058;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// The guard compares the activity's playlist with the service's, so broadcasts about any
		// other playlist leave this screen alone.
		if (activity.isServicePlayingPlaylist()) {
			if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
				
				int playerType = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
				
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing.
				PlayerState playerState = PlayerState.valueOf(state);
				switch (playerState) {
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.showCurrentTime();
					// On stop the title is cleared, unless it already shows the no-track text,
					// which is kept.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.blinkCurrentTime();
					break;
				// A new track is starting: its title comes from the service, the pause button
				// shows, and the bar and clock go back to zero before any position broadcast
				// arrives.
				case Preparing:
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
				default:
					break;
				}
				
				// The list is told to redraw after every STATE_CHANGED, whichever state came in.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int seekPos = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
					
					activity.seekBar.setProgress(seekPos);
					
					activity.setCurrentTime(TimeFormatter.format(seekPos));
				}
			} else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String playbackText = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no-track string. A real text is blanked
				// while the service is stopped and the title shows something other than no-track,
				// the same rule the Stopped branch uses.
				if (playbackText == null || playbackText.length() == 0) {
					playbackText = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
						activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						playbackText = "";
					}
				}
				activity.setTrackTitle(playbackText);
			} else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
				
			} else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
				// A null message keeps the current title.
				String message = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
	
}
