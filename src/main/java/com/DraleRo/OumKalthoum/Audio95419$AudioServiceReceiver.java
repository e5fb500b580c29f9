/*
 * Turns the audio service's broadcasts into updates of the activity's playback controls, title,
 * seek bar and track list. The activity passes itself in when it registers this receiver in
 * onStart, and each handler reads and writes that activity's package fields and helpers directly.
 * A broadcast is first gated on isPlaybackActive and then dispatched by its action. State changes
 * reset or refresh the seek bar, buttons and time display, position changes move the seek bar,
 * text changes set the title, and errors replace the title with their message.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives the broadcasts of the audio playback service.
 */
public class Audio95419$AudioServiceReceiver extends BroadcastReceiver {
    final Audio95419 activity;

    /**
     * Holds the activity whose fields and helpers every broadcast updates. It is used without a
     * null check, so it must be given.
     */
    public Audio95419$AudioServiceReceiver(Audio95419 activity) {
        super();
        this.activity = activity;
    }

	/**
	 * Responds to messages from the audio playback service.
     * 
     * @param context the context the callback is being called on.
     * @param intent the intent passed in with the message.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	// Broadcasts are ignored unless the service plays this activity's playlist, so another
    	// playlist never changes these controls.
    	String action = intent.getAction();
    	if (activity.isPlaybackActive()) {
	    	if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				String stateTag = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
				int type = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);

				// valueOf throws when the state extra is missing or unknown.
				switch (PlayerState.valueOf(stateTag)) {
				// Preparing shows the pause button and puts the seek bar and time back at 0:00.
				// The title is taken from the service only while it is connected.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayButtons(true);
					// showCurrentTime stops the ticker that a Paused state started and makes the
					// current time visible again.
					activity.showCurrentTime();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayButtons(false);
					activity.showCurrentTime();
					// Stopped clears the title unless it already shows the no_track text.
					if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					// Playing re-reads position and duration from the service, and refreshSeekBar
					// schedules the progress updater because the service now plays.
					activity.refreshSeekBar();
					activity.updatePlayButtons(true);
					activity.showCurrentTime();
					break;
				case Paused:
					// The ticker started here keeps running until a later Preparing, Stopped or
					// Playing state stops it through showCurrentTime.
					activity.updatePlayButtons(false);
					activity.startBlinking();
					break;
				default:
					break;
				}
				// Redrawn after every state change so the current row's marking follows the
				// player.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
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
	    		String trackTitle = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
	    		if (trackTitle != null && trackTitle.length() != 0) {
	    			// /< A stopped service clears the title instead of showing the new text.
	    			if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	    				trackTitle = "";
	    			}
	    		} else {
	    			// Missing or empty text shows no_track.
	    			trackTitle = activity.getString(R.string.no_track);
	    		}
				activity.setTrackTitle(trackTitle);
	    	} else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
	    		// /< Nothing to do when the track changes.
	    	} else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
	    		// An error broadcast without a message leaves the title unchanged.
	    		String errorText = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
	    		if (errorText != null) {
					activity.setTrackTitle(errorText);
	    		}
	    	}
    	}
    }
}
