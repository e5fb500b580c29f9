/*
 * Turns player broadcasts into screen updates for the activity: state changes, seek position,
 * now-playing text and error messages. Every update depends on isPlayingPlaylist, so broadcasts
 * about a playlist other than the one the activity shows change nothing on screen. The receiver
 * reads and writes the activity's package-visible fields (seekBar, statusText, audioService) and
 * calls helpers such as setTrackTitle, updateSeekBar and the blinking controls. The activity
 * creates and registers it in onStart for the five actions tested here and unregisters it in
 * onStop, so it only runs while the activity is started.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * BroadcastReceiver for handling broadcasts from AudioService
 */
public class Audio94057$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields every branch of onReceive updates. It is set once in the
     * constructor and never replaced.
     */
    final Audio94057 activity;

    /**
     * Create a new BroadcastReceiver for listening to 
     * music player intents
     * @param activity the activity to update
     */
    public Audio94057$AudioServiceReceiver(final Audio94057 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Gate for every action: if the service holds a different playlist, or no service is
        // bound, the broadcast is dropped so this screen does not show another list's progress.
        if (activity.isPlayingPlaylist()) {
            if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED"
                    .equals(action)) {
                final String stateString = intent.getStringExtra(
                        "com.DraleRo.OumKalthoum.extra.STATE");
                intent.getIntExtra(
                        "com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or is not the exact name of a
                // PlayerState constant, so the sender must put an enum name here.
                final PlayerState state = PlayerState.valueOf(stateString);
                switch (state) {
                    // A new track is being prepared: show its text from the service, show the
                    // pause button, stop any blinking, and reset the bar and clock to 0:00 before
                    // playback reports positions.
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
                    case Playing:
                        // updateSeekBar reads duration and position from the service and, while it
                        // plays, posts progressRunnable, which restarts the periodic progress
                        // updates.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused shows the play button and starts the blinking ticker on the
                        // current-time text, which stopBlinking ends on any later state.
                        activity.startBlinking();
                        break;
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopBlinking();
                        // On stop the title is blanked unless it already reads the no-track text.
                        // That text is never replaced by an empty string, so it stays until new
                        // text arrives.
                        if (activity.statusText != null) {
                            if (!activity.statusText.equals(activity
                                    .getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Rows may show per-track player state, so the list is redrawn after any state
                // change handled above.
                final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                if (activity.seekBar != null) {
                    // The extra carries the position in the same units as the seek bar's max (the
                    // service duration). A missing extra resets the bar to 0.
                    final int newProgress = intent.getIntExtra(
                            "com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(newProgress);
                    activity.setCurrentTime(TimeFormatter.format(newProgress));
                }
            }
            else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String text = intent.getStringExtra(
                        "com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
                if (text != null && text.length() != 0) {
                    // Non-empty text is still blanked when the player is stopped and the title
                    // does not already read the no-track text. This matches the Stopped case
                    // above, so a late text broadcast cannot bring a stopped track's title back.
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity
                                    .getString(R.string.no_track))) {
                        text = "";
                    }
                }
                else {
                    // Null or empty text is shown as the no-track string, which the checks above
                    // then treat as a text to keep.
                    text = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(text);
            }
            else if (!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED"
                    .equals(action)
                    && "com.DraleRo.OumKalthoum.broadcast.ERROR"
                    .equals(action)) {
                final String message = intent.
                        getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
                // A null message leaves the current title in place rather than blanking it.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
