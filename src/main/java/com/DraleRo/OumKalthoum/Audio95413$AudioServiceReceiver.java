/*
 * Keeps the activity's now-playing strip in step with the playback service. Each broadcast is
 * first checked with isPlayingPlaylist, so broadcasts about a playlist other than the shown one
 * change nothing. State changes set the play/pause buttons, the elapsed time, the seek bar and the
 * title, then redraw the list rows. Position, now-playing-text and error broadcasts each touch
 * only the views they concern, through the activity's package fields and static helpers. The
 * activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives broadcasts from the AudioService.
 */
public class Audio95413$AudioServiceReceiver extends BroadcastReceiver {

    /**
	 * Parent activity.
	 */
    final Audio95413 activity;
    /**
	 * Constructor taking owning activity.
	 * @param activity parent activity.
	 */
    public Audio95413$AudioServiceReceiver(Audio95413 activity) {
        super();
        // The activity is held for the receiver's whole life; onReceive dereferences it before
        // looking at the action, so a null activity fails on the first broadcast.
        this.activity = activity;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
        // Make sure the appropriate media playing controls are up to date.
        String action = intent.getAction();

        // This check comes first, so a broadcast about any playlist the list isn't showing is
        // dropped, whatever its action.
        if (activity.isPlayingPlaylist()) {
            if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                // Report on the service's state change.
                String stateStr = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);

                // The STATE extra must be the exact name of a PlayerState constant; Enum.valueOf
                // throws on any other string, and on null if the extra is missing.
                PlayerState state = PlayerState.valueOf(stateStr);
                switch (state) {
                    // A new track is starting: the title is refreshed from the service, the pause
                    // control is shown, any blinking stops, and the position resets to zero before
                    // the first POSITION_CHANGED arrives.
                    case Preparing: {
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Audio95413.showPlayingControls(activity, true);
                        Audio95413.showCurrentTime(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
                    }
                    case Stopped: {
                        // resetSeekBar looks the seek bar up again if onStop cleared the cached
                        // field, so the bar resets even after a restart.
                        Audio95413.resetSeekBar(activity);
                        Audio95413.showPlayingControls(activity, false);
                        Audio95413.showCurrentTime(activity);

                        // The title is blanked only when it isn't already the no-track
                        // placeholder, so that placeholder survives a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            // Clear the now-playing text.
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        // updateSeekBar reads the duration and position from the service and,
                        // while playing, schedules progressRunnable one second later.
                        activity.updateSeekBar();
                        Audio95413.showPlayingControls(activity, true);
                        Audio95413.showCurrentTime(activity);
                        break;
                    }
                    case Paused: {
                        // Passing false shows play and hides pause; the elapsed time keeps
                        // blinking until a Preparing, Stopped or Playing state calls
                        // showCurrentTime.
                        Audio95413.showPlayingControls(activity, false);
                        Audio95413.blinkCurrentTime(activity);
                        break;
                    }
                    default:
                        break;
                }

                // Rows are redrawn after every state change, including states with no case above,
                // so the list reflects the new player state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                // Update the position shown in the SeekBar.
                if (activity.seekBar != null) {
                    // A missing extra gives 0, which moves the bar back to the start.
                    int seekPosition =
                            intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeCurrent(Audio95413.formatTime(seekPosition));
                }
            } else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Get the "now playing" text and display it in the Now Playing
                // control strip.
                String nowPlaying = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Empty or absent text falls back to the no-track string.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                    // Don't show the text while the service is stopped.
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                        // While the service is stopped, non-empty text becomes an empty title
                        // unless the title is currently the placeholder, in which case the new
                        // text is shown. This mirrors the Stopped case above.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                }
                activity.setTrackTitle(nowPlaying);
            } else if (!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)
                    && "com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
