/*
 * Receives broadcasts from the player service and mirrors them on the Audio95494 controls, but
 * only while the activity's playlist is the one loaded in the service. State changes drive the
 * play/pause buttons, seek bar, time labels and title line, then redraw the list so the
 * now-playing row updates. Position changes move the seek bar, and now-playing text and error
 * messages rewrite the title line. All state it touches belongs to the activity passed to the
 * constructor, which it reads and calls through package-private members.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class Audio95494$AudioServiceReceiver extends BroadcastReceiver {
    
    final Audio95494 audio;
    
    public Audio95494$AudioServiceReceiver(Audio95494 audio) {
        this.audio = audio;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Every broadcast is ignored while the service plays a different playlist, so this list's
		// controls never show another list's progress.
		if (audio.isPlayingPlaylist()) {
		    if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
    			// Enum.valueOf throws if the STATE extra is missing or is not a constant name, so
    			// senders must always include a valid state.
    			PlayerState playerState = PlayerState.valueOf(
    					intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE"));
                intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                switch (playerState) {
                // Preparing a new track shows its title, switches to the pause button and puts the
                // seek bar and time back at the start.
                case Preparing:
                    if (audio.audioService != null) {
                        audio.setTrackTitle(audio.audioService.getNowPlayingText());
                    }
                    audio.updatePlayPauseButtons(true);
                    audio.showCurrentTime();
                    if (audio.seekBar != null) {
                        audio.seekBar.setProgress(0);
                    }
                    audio.setTimeCurrent("0:00");
                    break;
                // On stop the title is blanked unless it already shows the no_track message, which
                // is left visible.
                case Stopped:
                    audio.resetProgress();
                    audio.updatePlayPauseButtons(false);
                    audio.showCurrentTime();
                    if (audio.statusText != null && 
                            !audio.statusText.equals(
                                    audio.getString(R.string.no_track))) {
                        audio.setTrackTitle("");
                    }
                    break;
                // Playing re-reads duration and position through refreshControls, which also
                // restarts the one-second progress updates.
                case Playing:
                    audio.refreshControls();
                    audio.updatePlayPauseButtons(true);
                    audio.showCurrentTime();
                    break;
                case Paused:
                    audio.updatePlayPauseButtons(false);
                    audio.blinkCurrentTime();
                    break;
                default:
                    break;
                }
                
                // Signal updating now playing icon on list
                ListAdapter listAdapter = audio.getListAdapter();
                // The cast relies on the installed adapter extending BaseAdapter.
                if (listAdapter != null) {
                    ((BaseAdapter) listAdapter).notifyDataSetChanged();
                }
            } else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                // Handle seekbar adjustment
                if (audio.seekBar != null) {
                    // The position is in the same units as the seek bar maximum, which
                    // refreshControls sets from the service's duration; a missing extra gives 0.
                    int pos = 
                    		intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
                    audio.seekBar.setProgress(pos);
                    audio.setTimeCurrent(TimeFormatter.format(pos));
                }
            } else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String playingText = 
                		intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no_track message; otherwise the text is
                // blanked when the service is stopped, the same rule the Stopped case applies.
                if (playingText == null || playingText.length() == 0) {
                    playingText = audio.getString(R.string.no_track);
                } else if (audio.audioService != null && 
	                audio.audioService.getState() == PlayerState.Stopped && 
	                audio.statusText != null && 
	                !audio.statusText.equals(
	                        audio.getString(R.string.no_track))) {
	            playingText = "";
	        }
                audio.setTrackTitle(playingText);
            } else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
                // Update the controls component status string
                String errorMessage = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title as it is.
                if (errorMessage != null) {
                    audio.setTrackTitle(errorMessage);
                }
            }
        }
		
    }
    
}
