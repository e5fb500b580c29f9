/*
 * Turns player broadcasts into updates of the activity's track title, play and pause buttons, seek
 * bar, time label and progress ticker. The activity registers it for state, position, now-playing
 * text, track-change and error actions in onStart and unregisters it in onStop, so it acts only
 * while the activity is started. A broadcast is dropped unless the bound service is playing the
 * activity's own playlist, so events about another list never touch this screen.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95482$AudioServiceReceiver extends BroadcastReceiver {
    final Audio95482 activity;

    public Audio95482$AudioServiceReceiver(Audio95482 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // With no bound service, or with a different playlist in the service, this is false and
        // the whole broadcast is ignored.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlayerState constant; Enum.valueOf throws on an
                // unknown name and on null.
                switch (PlayerState.valueOf(state)) {
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        // Preparing shows the pause button and zeroes the seek bar and time label
                        // before the new track's position arrives.
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopProgressTicker();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopProgressTicker();
                        // A stop blanks the title, but a title that already reads the no-track
                        // string is left as it is, so that message stays visible.
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.activity.updatePlaybackUi();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopProgressTicker();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        // The ticker runs only while paused; the Preparing, Stopped and Playing
                        // cases all stop it.
                        this.activity.startProgressTicker();
                        break;
                    default:
                        break;
                }
                // List rows are redrawn after every state change so they can show the new player
                // state.
                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The position is used both as seek-bar progress and as formatted time, the
                    // same way updatePlaybackUi uses the service's position against a maximum
                    // taken from its duration.
                    int position = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Null or empty text becomes the no-track string; non-empty text is blanked when
                // the service is stopped and the title does not already read no-track, matching
                // the Stopped case above.
                if (text != null && text.length() != 0) {
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(text);
            } else if (!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)
                    && "com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title in place.
                if (message != null) {
                    this.activity.setTrackTitle(message);
                }
            }
        }
    }
}
