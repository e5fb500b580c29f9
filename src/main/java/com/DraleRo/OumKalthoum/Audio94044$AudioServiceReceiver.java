/*
 * Passes audio-service broadcasts on to the list activity's player controls. A broadcast is
 * ignored unless the activity's playlist is the one the service holds. Otherwise the action
 * decides the update: a state change sets the play/pause buttons, seek bar, current time and
 * title, then redraws the list rows; a position change moves the seek bar and time; a text change
 * or an error sets the title.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94044$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views and state this receiver updates; set once in the constructor.
     */
    final Audio94044 activity;

    public Audio94044$AudioServiceReceiver(Audio94044 audio94044) {
        super();
        activity = audio94044;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist compares the activity's list with the service's, so playback of some
        // other list never rewrites this screen.
        if (activity.isPlayingPlaylist()) {
            if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException for a name that is not a
                // PlayerState constant, and NullPointerException when the STATE extra is missing.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    // A track is starting: the title comes from the service, the pause button
                    // shows, blinking stops, and the bar and time both go back to zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.showCurrentTime();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.blinkCurrentTime();
                        break;

                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.showCurrentTime();
                        // The title is blanked unless it already shows the no-track text, so that
                        // placeholder survives a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        activity.refreshSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.showCurrentTime();
                        break;

                    default:
                        break;
                }
                // Rows are redrawn after every state broadcast, even for states the switch
                // ignores.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // refreshSeekBar sets the bar's maximum from the service's duration, so this
                    // position must be in the same unit.
                    int position = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String message = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Missing or empty text falls back to the no-track string. Non-empty text becomes
                // "" while the service is stopped and the title is not that placeholder, as in the
                // Stopped case above.
                if (message == null || message.length() == 0) {
                    message = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
                        activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    message = "";
                }
                activity.setTrackTitle(message);
            }
            else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the title unchanged.
                String message = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }

}
