/*
 * Turns the playback service's broadcasts into updates of one Audio95496 screen: its seek bar,
 * elapsed time, play and pause buttons, track title and list rows. The receiver reads and writes
 * the activity's package-visible fields directly (audioService, seekBar, progressTimer,
 * currentTimeView, statusText), so those fields and the helper methods it calls are its whole
 * contract with the screen. The activity creates and registers it in onStart and unregisters it in
 * onStop. STATE_CHANGED drives the player controls, POSITION_CHANGED moves the bar, and the text
 * and error actions rewrite the title.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives state change notifications from the service.
 *
 */
public class Audio95496$AudioServiceReceiver extends BroadcastReceiver {
	 /**
     * The Audio95496 activity
     */
    final Audio95496 activity;

    /**
     * Constructor.
     *
     * @param audioActivity Audio95496 activity.
     */
    public Audio95496$AudioServiceReceiver(Audio95496 audioActivity) {
        // The activity is held for the receiver's lifetime. onStart builds a new receiver whenever
        // its audioReceiver field is null, so each registration gets its own instance.
        activity = audioActivity;
    }


        /**
         * Handles a received intent.
         *
         * @param context Context
         * @param intent Intent
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        		// Actions are compared with equals against literal strings, so a null action
        		// matches no branch and the broadcast does nothing.
        		String action = intent.getAction();
        		// Every broadcast is ignored unless the service is playing this activity's
        		// playlist.
        		if (activity.isPlaybackActive()) {
        			// The action strings here must match the ones added to the IntentFilter in
        			// Audio95496.onStart. An action missing from that filter never reaches this
        			// method.
        			if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
	        			String stateName = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
	        			intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
	        			// valueOf throws for a missing or unknown state name.
	        			switch (PlayerState.valueOf(stateName)) {
		        			case Preparing:
		        				// setTrackTitle also stores the text in statusText. The Stopped
		        				// case and NOW_PLAYING_TEXT_CHANGED later compare that stored
		        				// value with the no_track string.
		        				if (activity.audioService != null) {
		                			activity.setTrackTitle(activity.audioService.getNowPlayingText());
		                		}
		        				// Preparing already shows the pause button and resets the position
		        				// to 0:00.
		        				activity.updatePlayPauseButtons(true);
		        				// The blink timer is stopped only when the time view has already
		        				// been looked up, because the view is made visible right after.
		        				// While currentTimeView is still null, the timer is left as it is.
		        				if (activity.progressTimer != null) {
		        					if (activity.currentTimeView != null) {
		        						activity.progressTimer.stop();
		        						activity.currentTimeView.setVisibility(View.VISIBLE);
		        					}
		        				}
		        				if (activity.seekBar != null) {
		        					activity.seekBar.setProgress(0);
		        				}
		        				activity.setCurrentTime("0:00");
		        				break;

		        			// Playing takes no position from the intent. updateSeekBar reads max,
		        			// position and duration from the service and, while it plays, posts
		        			// seekUpdater one second later.
		        			case Playing:
		                    	activity.updateSeekBar();
		                    	activity.updatePlayPauseButtons(true);
		                    	if (activity.progressTimer != null) {
		    						if (activity.currentTimeView != null) {
		    							activity.progressTimer.stop();
		    							activity.currentTimeView.setVisibility(View.VISIBLE);
		    						}
		    					}
		                        break;

		        			case Paused:
		        				// Passing false always shows the play button, whatever
		        				// isPlaybackActive returns.
		        				activity.updatePlayPauseButtons(false);
		        				if (activity.progressTimer != null) {
		        					// While paused, the blink timer flashes the elapsed time. The
		        					// other states stop it and make the time visible again.
		        					activity.progressTimer.start();
		        				}
		                        break;

		        			case Stopped:
		        				// Only this case looks the seek bar up again when the field is
		        				// null, so a stop resets the bar to 0 whenever the layout has the
		        				// view.
		        				if (activity.seekBar == null) {
		        					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		        				}
		        				if (activity.seekBar != null) {
		        					activity.seekBar.setProgress(0);
		        				}
		        				activity.setCurrentTime("0:00");
		        				activity.updatePlayPauseButtons(false);
		        				if (activity.progressTimer != null) {
		        					if (activity.currentTimeView != null) {
		        						activity.progressTimer.stop();
		        						activity.currentTimeView.setVisibility(View.VISIBLE);
		        					}
		        				}
		        				// Clears the title on stop unless it already shows the no_track
		        				// text.
		        				if (activity.statusText != null) {
		        					// A title already showing no_track is kept. Any other title is
		        					// cleared, including one that an ERROR broadcast set.
		        					if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
		        						activity.setTrackTitle("");
		        					}
		        				}
		        				break;

		        			default:
		        				break;
	        				}


	        				// The list is redrawn after every state change, so row indicators
	        				// follow the player.
	        				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	                    	// The adapter stays null until updateListView has set a
	                    	// PlaylistAdapter, for example before the playlist manager has
	                    	// delivered a playlist.
	                    	if (adapter != null) {
	                    			adapter.notifyDataSetChanged();
	                    	}
	                    } else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
	                    	if (activity.seekBar != null) {
	                            // A missing SEEK_POSITION extra reads as 0 and moves the bar to
	                            // the start. The value uses the same units as the max that
	                            // updateSeekBar takes from getDuration.
	                            int offset = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
	                            activity.seekBar.setProgress(offset);
	                            activity.setCurrentTime(TimeFormatter.format(offset));
	                    }
	                } else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	                    String nowPlaying = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
	                    // Empty text becomes no_track. While stopped, any other text is blanked
	                    // unless the title already shows no_track.
	                    if (nowPlaying == null || nowPlaying.length() == 0) {
	                            nowPlaying = activity.getString(R.string.no_track);
	                    } else {
	                            // Example: the service is stopped and the title shows "Song", then
	                            // "Other" arrives. The title becomes an empty string. If the title
	                            // had shown no_track instead, "Other" would be shown.
	                            if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
	                            	if (activity.statusText != null) {
	                            		if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
	                            			nowPlaying = "";
	                            		}
	                            	}
	                            }
	                    }

	                    activity.setTrackTitle(nowPlaying);
	                } else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {

	                } else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
	                    // The error text replaces the title and is stored in statusText. A
	                    // broadcast without ERROR_MESSAGE leaves the title unchanged.
	                    String errorMessage = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
	                    if (errorMessage != null) {
	                    		activity.setTrackTitle(errorMessage);
	                    }
	                }
        		}
        	}
}
