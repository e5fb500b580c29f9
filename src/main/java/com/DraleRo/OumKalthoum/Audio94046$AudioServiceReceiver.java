/*
 * Keeps the Audio94046 player controls in step with the audio service's broadcasts about player
 * state, seek position, now-playing text and errors. A broadcast is ignored unless the activity's
 * playlist is the same playlist the service holds, so playback of another playlist leaves these
 * controls alone. The receiver writes straight into the activity's package-private fields
 * (seekBar, autoHider, currentTimeView, statusText) and calls its update methods. It therefore
 * relies on running on the main thread, which is where a receiver registered with registerReceiver
 * and no handler is called.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio94046$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio94046 activity;
	
	public Audio94046$AudioServiceReceiver(Audio94046 audio94046) {
        this.activity = audio94046;
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		// isPlayingPlaylist is also false while the service is unbound, so broadcasts that arrive
		// before the connection is made are dropped.
		if (this.activity.isPlayingPlaylist()) {
			if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				
				String stateName = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the exact name of a PlayerState constant; Enum.valueOf
				// throws when the extra is missing or holds an unknown name.
				PlayerState audioState = PlayerState.valueOf(stateName);
				switch (audioState) {
					case Preparing:
						if (this.activity.audioService != null) {
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						}
						
						this.activity.updatePlayPauseButtons(true);						
						// Preparing and Playing stop the auto-hider and force the time label
						// visible; the Paused case is the one that restarts it.
						if (this.activity.autoHider != null && this.activity.currentTimeView != null) {
							this.activity.autoHider.stop();
							this.activity.currentTimeView.setVisibility(View.VISIBLE);							
						}					
						
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);										
						}

						this.activity.setCurrentTime("0:00");
						break;
						
					case Stopped:
						// onStop sets seekBar to null, so a Stopped broadcast that arrives after a
						// restart looks the bar up again before resetting it.
						if (this.activity.seekBar == null) {
							this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
						}
						
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);										
						}
													
						this.activity.setCurrentTime("0:00");
						this.activity.updatePlayPauseButtons(false);
						
						if (this.activity.autoHider != null && this.activity.currentTimeView != null) {
							this.activity.autoHider.stop();
							this.activity.currentTimeView.setVisibility(View.VISIBLE);							
						}
						
						// The title is cleared unless it already shows the no-track text, so a
						// stopped player shows an empty title rather than the last track.
						if (this.activity.statusText != null && 
							!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							this.activity.setTrackTitle("");
						}
						break;
					
					case Playing:
						// updatePlaybackControls reloads the bar's maximum, position and both time
						// labels from the service, and schedules the progress updater.
						this.activity.updatePlaybackControls();
						
						this.activity.updatePlayPauseButtons(true);
						if (this.activity.autoHider != null && this.activity.currentTimeView != null) {
							this.activity.autoHider.stop();
							this.activity.currentTimeView.setVisibility(View.VISIBLE);							
						}						
						break;
					
					case Paused:						
						this.activity.updatePlayPauseButtons(false);
						
						if (this.activity.autoHider != null) {
							this.activity.autoHider.start();							
						}
						break;
						
					default:
						break;
				}				

				// The list rows are redrawn after each state broadcast, whichever state it
				// carried.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}				
			} else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {				
				if (this.activity.seekBar != null) {
					// The position shares units with the bar's maximum, which
					// updatePlaybackControls takes from the service's getDuration.
					int position = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);					
					this.activity.seekBar.setProgress(position);					
					this.activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String str = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
				
				if (str != null && str.length() != 0) {
					// Keep the cleared title while playback is stopped.
					if (this.activity.audioService != null && 
						this.activity.audioService.getState() == PlayerState.Stopped && 
						this.activity.statusText != null && 
						!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						str = "";
					}
				} else {
					// A missing or empty now-playing text falls back to the no-track string.
					str = this.activity.getString(R.string.no_track);
				}
				
				this.activity.setTrackTitle(str);				
			} else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {	
				String errorMessage = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title in place.
				if (errorMessage != null) {
					this.activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
