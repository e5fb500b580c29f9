/*
 * Mirrors the audio service's broadcasts onto the activity's player controls. An intent is handled
 * only while the activity's playlist is the one the service holds. State changes reset or refresh
 * the seek bar, time text, play/pause buttons and progress ticker, and then redraw the list rows.
 * Position changes move the seek bar, now-playing text changes set the title, and error broadcasts
 * show their message as the title. All of this is written straight into the activity's
 * package-visible fields and helper methods.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio95477$AudioServiceReceiver extends BroadcastReceiver {

    final Audio95477 activity;

    public Audio95477$AudioServiceReceiver(Audio95477 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // Broadcasts about playback of another playlist are ignored, so this screen's controls
        // only ever reflect its own list.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(intentAction)) {
                String playerStateName = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                // valueOf throws on a missing (null) or unknown name, so every STATE_CHANGED
                // broadcast needs a valid PlayerState name in its STATE extra.
                switch (PlayerState.valueOf(playerStateName)) {
                    case Stopped:
                        // The activity sets its seekBar field to null in onStop, so the bar is
                        // looked up again here before it is reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        // Only the Paused case starts the progress ticker; Stopped, Preparing and
                        // Playing stop it here and make the current-time view visible again.
                        if (activity.progressTimer != null && activity.timeCurrentView != null) {
                            activity.progressTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only when it is not already the no-track text, so a
                        // stop never wipes out that placeholder.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if (activity.audioService != null) {
                            // While preparing, the title is taken from the service's now-playing
                            // text rather than from a broadcast extra.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.timeCurrentView != null) {
                            activity.progressTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        // refreshControls rereads duration and position from the service and,
                        // while playing, schedules the next progress update one second later.
                        activity.refreshControls();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.timeCurrentView != null) {
                            activity.progressTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                            break;
                        }
                        break;
                    default:
                        break;
                }
                // Runs after every state, recognised or not, so the rows are rebuilt from the
                // playlist.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(intentAction)) {
                if (activity.seekBar != null) {
                    // A missing extra reads as 0, which puts the bar at its start and shows the
                    // time for position 0.
                    int seekPosition = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                String statusText = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no-track string. Non-empty text is replaced by
                // an empty title when the service reports Stopped and the current title is set and
                // is not the no-track string. For example, a text broadcast that arrives after a
                // stop leaves the title blank.
                if (statusText == null || statusText.length() == 0) {
                    statusText = activity.getString(R.string.no_track);
                } else if (!(activity.audioService == null || activity.audioService.getState() != PlayerState.Stopped || activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))) {
                    statusText = "";
                }
                activity.setTrackTitle(statusText);
            } else if (!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(intentAction)
                    && "com.DraleRo.OumKalthoum.broadcast.ERROR".equals(intentAction)) {
                // TRACK_CHANGED satisfies neither test and falls through unchanged; only ERROR
                // gets here, and a null message leaves the title as it was.
                String message = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
