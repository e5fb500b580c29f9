/*
 * Broadcast receiver that keeps one Audio95483 screen in step with the audio service. State
 * broadcasts switch the play and pause buttons, reset or refresh the seek bar, and start or stop
 * the blinking time. Position broadcasts move the bar, and text and error broadcasts set the track
 * title. The receiver never talks back to the service: it only reads intent extras and the bound
 * service's getters and writes to the activity's views.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors audio service broadcasts into the activity's controls. Registered in onStart and
 * unregistered in onStop.
 */
public class Audio95483$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Must not be null, because onReceive dereferences it at once.
	 */
	final Audio95483 activity;
	
	public Audio95483$AudioServiceReceiver(Audio95483 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action matches none of the branches below, since each test calls equals on the
		// constant string.
		String action = intent.getAction();
		// Broadcasts are ignored unless the service holds this activity's playlist, so playback of
		// another playlist never changes these controls.
		if (activity.isServicePlaying()) {
	    	if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
	    		String stateName = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
	    		int playerType = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
	    		// valueOf throws if the STATE extra is missing or is not a PlayerState name.
	    		PlayerState state = PlayerState.valueOf(stateName);
    			switch (state) {
    				// updatePlayPauseButtons(true) shows the pause button only if the service
    				// holds this playlist, which the outer check has already ensured. The bar and
    				// the time then restart at zero.
    				case Preparing:
    					if (activity.audioService != null) {
    						activity.setTrackTitle(activity.audioService.getNowPlayingText());
    					}
    					activity.updatePlayPauseButtons(true);
    					activity.stopBlinking();
    					if (activity.seekBar != null) {
    						activity.seekBar.setProgress(0);
    					}
    					activity.setCurrentTime("0:00");
	    				break;
    				// Stopped goes through resetSeekBar, which looks the seek bar up again if
    				// onStop dropped it, unlike the direct seekBar use in the Preparing case.
    				case Stopped:	
    					activity.resetSeekBar();
    					activity.updatePlayPauseButtons(false);
    					activity.stopBlinking();
    					//Clear the track title unless it already says there is no track
    					if ((activity.statusText != null) && 
    						!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
    					break;
    				// Playing re-reads the duration, position and title through refreshSeekBar,
    				// which also schedules the next progress update while the service reports that
    				// it is playing.
    				case Playing:
    					activity.refreshSeekBar();
    					activity.updatePlayPauseButtons(true);
    					activity.stopBlinking();
    					break;
    				case Paused:
    					activity.updatePlayPauseButtons(false);
    					// The current time blinks while paused, until another state change stops
    					// it.
    					activity.startBlinking();
    					break;
    				default:
    					break;
    			}
    			// Every state change redraws the list rows.
    			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
    			if (adapter != null) {
    				adapter.notifyDataSetChanged();
    			}
	    	}
	    	else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
	    		// Position broadcasts act only while the seek bar is cached; after onStop it stays
	    		// null until refreshSeekBar or resetSeekBar looks it up again.
	    		if (activity.seekBar != null) {
	    			// A missing SEEK_POSITION extra moves the bar to 0.
	    			int seekPosition = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
	    			activity.seekBar.setProgress(seekPosition);
	    			activity.setCurrentTime(TimeFormatter.format(seekPosition));
	    		}
	    	}
	    	else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    		String broadcastText = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
	    		// The no_track string substituted here is the same marker that the Stopped case
	    		// and the check below compare statusText with.
	    		if ((broadcastText == null) || (broadcastText.length() == 0)) {
	    			broadcastText = activity.getString(R.string.no_track);
	    		}
    			else {
    				// While the service is stopped, new text is blanked unless the title already
    				// shows the no_track text.
    				if ((activity.audioService != null) &&
    						(activity.audioService.getState() == PlayerState.Stopped) &&
    						(activity.statusText != null) &&
    						!activity.statusText.equals(activity.getString(R.string.no_track))) {
    					broadcastText = "";
    				}
    			}
				// Example: with the service stopped and the title showing a track name, incoming
				// text "B" is blanked to an empty title; with the title already showing no_track,
				// "B" is shown.
				activity.setTrackTitle(broadcastText);
	    	}
	    	else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
	    	}
	    	else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
	    		String errorMessage = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
	    		// A null message leaves the title unchanged, but an empty one blanks it.
	    		if (errorMessage != null) {
	    			activity.setTrackTitle(errorMessage);
	    		}
	    	}
		}
	}
}
