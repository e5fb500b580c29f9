/*
 * Turns playback-service broadcasts into updates of the activity's title, seek bar, time label,
 * play and pause buttons, and list. Every broadcast is dropped unless the service holds the same
 * playlist as the activity, so events for another playlist never touch this screen. State changes
 * arrive as an enum name in a string extra and are parsed into PlayerState. Position, now-playing
 * text and error broadcasts each update a single part of the controls.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94053$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose package-visible fields and methods this receiver drives; set once by the
     * constructor.
     */
    final Audio94053 activity;

    public Audio94053$AudioServiceReceiver(Audio94053 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Applies broadcasts only while isPlayingPlaylist() is true, meaning the service's
        // playlist is the same as the activity's.
        if (activity.isPlayingPlaylist()) {
            if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent
                        .getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
                intent.getIntExtra(
                        "com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);

                // An absent or unrecognised state name yields null, and the broadcast is dropped
                // before any UI change.
                final PlayerState state = parseState(stateStr);
                if (state == null)
                    return;

                switch (state) {
                // A track is loading. The title comes from the service, the buttons show pause,
                // blinking stops, and the seek bar and clock restart at zero.
                case Preparing:
                    if (activity.playbackService != null)
                        activity.setTrackTitle(activity.playbackService
                                .getNowPlayingText());
                    activity.updatePlayButtons(true);
                    activity.stopProgressBlink();
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    break;
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayButtons(false);
                    activity.stopProgressBlink();
                    // The title is cleared unless it already reads the no-track string, so that
                    // placeholder survives a stop.
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity
                                    .getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayButtons(true);
                    activity.stopProgressBlink();
                    break;
                // The shown position is kept, but the current-time view starts blinking.
                case Paused:
                    activity.updatePlayButtons(false);
                    activity.startProgressBlink();
                    break;
                default:
                    break;
                }

                // After any recognised state, the list adapter is told its data changed so the
                // rows are redrawn against the new state.
                BaseAdapter adapter = (BaseAdapter) activity
                        .getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            } else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The extra is a position in milliseconds and is used directly as seek-bar
                    // progress, matching updateSeekBar, which sets the bar's max to the duration.
                    // A missing extra reads as 0.
                    int progressMillis = intent.getIntExtra(
                            "com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(progressMillis);
                    // Also update the text view
                    activity.setCurrentTime(TimeFormatter.format(progressMillis));
                }
            } else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            	String text = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
            	// Empty or missing text becomes the no-track string. Otherwise, while the service
            	// is stopped and the title isn't already the no-track string, an empty title is
            	// shown in place of the new text.
            	if (text == null || text.length() == 0) {
            		text = activity.getString(R.string.no_track);
            	} else {
            		if (activity.playbackService != null && activity.playbackService.getState() == PlayerState.Stopped) {
            			if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
            				text = "";
            			}
            		}
            	}
            	activity.setTrackTitle(text);
            } else if (!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)
                    && "com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch, and TRACK_CHANGED matches no branch at all. A
                // null message leaves the title as it was.
                String message = intent
                        .getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
                if (message != null)
                    activity.setTrackTitle(message);
            }
        }
    }

    /**
     * Maps the STATE extra to a PlayerState by exact enum name. It returns null for null or
     * unknown names rather than letting valueOf throw.
     */
    private static PlayerState parseState(String stateStr) {
        if (stateStr == null)
            return null;
        try {
            return PlayerState.valueOf(stateStr);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
