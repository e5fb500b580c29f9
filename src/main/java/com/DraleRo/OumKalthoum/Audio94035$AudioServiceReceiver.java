/*
 * Turns player-service broadcasts into updates of the audio list activity's playback controls.
 * onReceive acts only while the activity's playlist is the one the service holds, as
 * isPlaylistActive reports, and then dispatches on the intent action. State changes set the title,
 * the play/pause buttons, the seek bar and the blinking elapsed time. Position changes move the
 * seek bar and elapsed time, title changes set the track title, and error broadcasts show the
 * error message. The receiver reads and writes the activity's package-visible fields directly, so
 * it null-checks views and the service before touching them.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio94035$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields this receiver updates; set once in the constructor.
     */
    final Audio94035 activity;

    public Audio94035$AudioServiceReceiver(Audio94035 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Maps the state extra to a PlayerState by constant name. A missing extra, or a name that
     * matches no constant, yields null, which onReceive treats as a broadcast to ignore. For
     * example "Paused" gives PlayerState.Paused, but "paused" gives null because valueOf is
     * case-sensitive.
     */
    private static PlayerState parsePlayerState(String name) {
        if (name == null) {
            return null;
        }
        try {
            return PlayerState.valueOf(name);
        }
        catch (IllegalArgumentException ex) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver registered without a handler runs on the main thread, so the views below can
        // be changed directly.
        String action = intent.getAction();
        // Every broadcast is ignored unless this activity's playlist is the service's playlist, so
        // playback started from another playlist never changes this screen's controls.
        if (activity.isPlaylistActive()) {
            if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                PlayerState state = parsePlayerState(stateString);
                if (state == null) {
                    return;
                }
                switch (state) {
                    // A new track is loading: show its title and the pause button, stop the blink
                    // timer, and reset the position to the start.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        // The ticker blinks the elapsed time, so it could stop while the text is
                        // hidden; forcing the text visible afterward keeps it on screen.
                        if (activity.progressTimer != null && activity.timeCurrent != null) {
                            activity.progressTimer.stop();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        // updatePlaybackUi re-reads duration and position from the service and,
                        // while playing, schedules the seek bar updater.
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.timeCurrent != null) {
                            activity.progressTimer.stop();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Paused shows the play button and starts the ticker that blinks the
                        // elapsed time.
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                        break;
                    case Stopped:
                        // onStop clears the seek bar reference, so it is looked up again here
                        // before being reset to zero.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null && activity.timeCurrent != null) {
                            activity.progressTimer.stop();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked unless it already shows the no-track string, so a
                        // stopped screen shows either that string or nothing.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Any state that parsed, including one with no case above, ends by redrawing the
                // list rows so they reflect the new state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position is in the same units as the seek bar's maximum, which
                    // updatePlaybackUi takes from getDuration; 0 is used when the extra is
                    // missing.
                    int seekPosition = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // A null or empty title becomes the no-track string. A non-empty title is blanked
                // only when the service reports Stopped and the screen is not already showing the
                // no-track string, matching the Stopped case above.
                if (trackTitle == null) {
                    trackTitle = activity.getString(R.string.no_track);
                } else if (trackTitle.length() == 0) {
                    trackTitle = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        trackTitle = "";
                    }
                }
                activity.setTrackTitle(trackTitle);
            }
            else if (!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)
                    && "com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (msg != null) {
                    activity.setTrackTitle(msg);
                }
            }
        }
    }
}
