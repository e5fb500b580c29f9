/*
 * Turns the audio service's broadcasts into updates of the activity's controls, but only while the
 * service is playing the activity's own playlist. State changes set the play/pause buttons, the
 * blinking of the current time, the title and the seek bar, then redraw the list. Position changes
 * move the seek bar and the time text, now-playing text changes set the title, and errors show
 * their message as the title. Every view access goes through the activity given to the
 * constructor, so registration follows that activity's onStart and onStop.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94043$AudioServiceReceiver
extends BroadcastReceiver {
    final Audio94043 activity;

    public Audio94043$AudioServiceReceiver(Audio94043 audio94043) {
        this.activity = audio94043;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are dropped while the service holds another playlist, so playback started
        // elsewhere does not disturb these controls.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlayerState constant; valueOf
                // throws on null or any other name, and states without a case here do nothing.
                switch (PlayerState.valueOf(state)) {
                    // A track is starting: the title is read back from the service, pause is
                    // shown, blinking stops, and the seek bar and time restart at zero.
                    case Preparing: {
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        Audio94043.setPlayPauseState(this.activity, true);
                        Audio94043.stopBlinking(this.activity);
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    }
                    // The title is blanked only when it is not already the no-track text, so that
                    // placeholder survives a stop.
                    case Stopped: {
                        Audio94043.resetSeekBar(this.activity);
                        Audio94043.setPlayPauseState(this.activity, false);
                        Audio94043.stopBlinking(this.activity);
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    }
                    // updateSeekBar reloads duration, position and title from the service and
                    // schedules the position refresh while playing.
                    case Playing: {
                        Audio94043.isStatusLoggingEnabled();
                        this.activity.updateSeekBar();
                        Audio94043.setPlayPauseState(this.activity, true);
                        Audio94043.stopBlinking(this.activity);
                        break;
                    }
                    // Paused playback shows the play button and starts the blinking current time
                    // until a later state stops it.
                    case Paused: {
                        Audio94043.setPlayPauseState(this.activity, false);
                        Audio94043.startBlinking(this.activity);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Rows are redrawn so their per-track state follows the new player state; the list
                // adapter must be a BaseAdapter.
                BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The position defaults to 0 when the extra is missing and feeds both the seek
                    // bar and the formatted time.
                    int position = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio94043.formatTime(position));
                } else {
                    Audio94043.isPositionLoggingEnabled();
                }
            } else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio94043.isTextLoggingEnabled();
                String text = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no-track string; real text is blanked when the
                // service is already stopped and the title shows something other than the
                // placeholder, so a stopped player keeps no stale title.
                if (text == null || text.length() == 0) {
                    text = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null
                        && this.activity.audioService.getState() == PlayerState.Stopped
                        && this.activity.statusText != null
                        && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    text = "";
                }
                this.activity.setTrackTitle(text);
            } else if (!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)
                    && "com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches here; TRACK_CHANGED is ignored, and a missing
                // message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
