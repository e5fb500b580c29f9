/*
 * Turns AudioService broadcasts into updates of an Audio95498 screen, reading and writing the
 * activity's fields and views directly. The activity creates and registers it in onStart and
 * unregisters it in onStop, and onStop also nulls the seek bar, so each handler checks the views
 * it touches. State changes drive the play/pause buttons, seek bar, time blink and a row redraw;
 * position changes move the bar; text changes set the title; errors put their message in the
 * title.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the player controls from service broadcasts.
 */
public class Audio95498$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor and read on every broadcast.
     */
    final Audio95498 owner;

    public Audio95498$AudioServiceReceiver(Audio95498 activity) {
        super();
        owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Every broadcast is ignored unless the service is playing this activity's playlist.
        if (owner.isPlayingCurrentPlaylist()) {
	        if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
	        	String stateName = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
	        	intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
	        	// valueOf throws if the state extra is missing or not a PlayerState name.
	        	PlayerState state = PlayerState.valueOf(stateName);
	        	switch (state) {
	        	// A new track is starting: the title comes from the service, and the bar and time
	        	// go back to zero before any POSITION_CHANGED arrives.
	        	case Preparing:
		        	if (owner.audioService != null) {
		                owner.setTrackTitle(owner.audioService.getNowPlayingText());
		        	}
                    owner.updatePlayPauseButtons(true);
                    owner.showCurrentTime();
		        	if (owner.seekBar != null) owner.seekBar.setProgress(0);
	                owner.setTimeCurrent("0:00");
	        		break;
	        	// updateSeekBar also queues the one-second progress refresh while the service
	        	// plays.
	        	case Playing:
	                owner.updateSeekBar();
	                owner.updatePlayPauseButtons(true);
	                owner.showCurrentTime();
	        		break;
	            case Paused:
	                owner.updatePlayPauseButtons(false);
	                owner.blinkCurrentTime();
		        	break;
	            case Stopped:
	                // resetProgress looks the seek bar up again if onStop had dropped it.
	                owner.resetProgress();
	                owner.updatePlayPauseButtons(false);
	                owner.showCurrentTime();
		        	// After a stop the title is cleared, unless it already shows the no_track
		        	// text.
		        	if (owner.statusText != null && 
		        			!owner.statusText.equals(owner.getString(R.string.no_track))) {
		                owner.setTrackTitle("");
		        	}
		        	break;
	            default:
	            	break;
	        	}
	        	// Rows are redrawn after every state change, including states the switch ignores.
	        	final BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
	        	if (adapter != null) {
	        		adapter.notifyDataSetChanged();
	        	}
	        }
	        else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
	        	// Skipped after onStop, which nulls the seek bar.
	        	if (owner.seekBar != null) {
	        		// A missing position extra reads as 0, moving the bar to its start.
	        		int seekPos = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
	        		owner.seekBar.setProgress(seekPos);            
	                owner.setTimeCurrent(TimeFormatter.format(seekPos));
	        	}
	        }
	        else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		    	String nowPlayingText = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. While stopped, any other title is cleared instead.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                	nowPlayingText = owner.getString(R.string.no_track);
                }
	        	else if (owner.audioService != null && owner.audioService.getState() == PlayerState.Stopped) {
	        		if (owner.statusText != null && 
	        				!owner.statusText.equals(owner.getString(R.string.no_track))) {
	                    nowPlayingText = "";
	        		}
	        	}
                owner.setTrackTitle(nowPlayingText);
	        }
	        else if (!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)
	        		&& "com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
		    	// Only ERROR broadcasts reach here; TRACK_CHANGED is registered in onStart but has
		    	// no effect. A missing message leaves the title unchanged.
		    	final String nowPlayingText = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
	        	if (nowPlayingText != null) {
	                owner.setTrackTitle(nowPlayingText);
	        	}
	        }
        }
    }
    
}
