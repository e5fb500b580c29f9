/*
 * Turns the audio service's broadcasts into updates of the list screen's title, seek bar, time
 * label, play and pause buttons and list rows. Every broadcast is ignored unless the screen's
 * playlist is the one the service holds, so a session from another playlist does not move this
 * screen's controls. State changes reset or restart the seek bar and the time-label blinking,
 * position broadcasts move the bar, text broadcasts set the title line, and errors show their
 * message there.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio95417AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The screen whose fields and views this receiver updates; it registers the receiver in
     * onStart and unregisters it in onStop.
     */
    final Audio95417 audio;
    
    public Audio95417AudioServiceReceiver(final Audio95417 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // isPlaybackActive also requires a bound service, so broadcasts that arrive before the
        // connection completes are dropped.
        if (this.audio.isPlaybackActive()) {
            if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlayerState name; a missing or unknown name makes
                // valueOf throw.
                switch (PlayerState.valueOf(stringExtra)) {
                    // Preparing sets the title from the service, shows the pause button and resets
                    // the bar and time to zero.
                    case Preparing: {
                        if (this.audio.audioService != null) {
                            this.audio.setTrackTitle(this.audio.audioService.getNowPlayingText());
                        }
                        this.audio.updatePlayPauseButtons(true);
                        if (this.audio.progressTimer != null && this.audio.timeCurrentView != null) {
                            this.audio.progressTimer.stop();
                            this.audio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (this.audio.seekBar != null) {
                            this.audio.seekBar.setProgress(0);
                        }
                        this.audio.setCurrentTime("0:00");
                        break;
                    }
                    // Stopped looks the seek bar up again if it was cleared, resets it and the
                    // time, and blanks the title unless it already shows the no-track text.
                    case Stopped: {
                        if (this.audio.seekBar == null) {
                            this.audio.seekBar = (SeekBar)this.audio.findViewById(R.id.seekbar);
                        }
                        if (this.audio.seekBar != null) {
                            this.audio.seekBar.setProgress(0);
                        }
                        this.audio.setCurrentTime("0:00");
                        this.audio.updatePlayPauseButtons(false);
                        if (this.audio.progressTimer != null && this.audio.timeCurrentView != null) {
                            this.audio.progressTimer.stop();
                            this.audio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (this.audio.statusText != null && !this.audio.statusText.equals(this.audio.getString(R.string.no_track))) {
                            this.audio.setTrackTitle("");
                            break;
                        }
                        break;
                    }
                    case Playing: {
                        final Audio95417 audio = this.audio;
                        // refreshSeekBar reloads duration and position and, while playing, posts
                        // the one-second progress update.
                        this.audio.refreshSeekBar();
                        this.audio.updatePlayPauseButtons(true);
                        if (this.audio.progressTimer != null && this.audio.timeCurrentView != null) {
                            this.audio.progressTimer.stop();
                            this.audio.timeCurrentView.setVisibility(View.VISIBLE);
                            break;
                        }
                        break;
                    }
                    case Paused: {
                        this.audio.updatePlayPauseButtons(false);
                        // On pause the time blinks. Position and time stay as they were.
                        if (this.audio.progressTimer != null) {
                            this.audio.progressTimer.start();
                            break;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Every state change redraws the rows so each can reflect the new player state.
                final BaseAdapter baseAdapter = (BaseAdapter)this.audio.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while the seek bar has not been found yet by
                // refreshSeekBar.
                if (this.audio.seekBar != null) {
                    final int intExtra = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
                    this.audio.seekBar.setProgress(intExtra);
                    this.audio.setCurrentTime(TimeFormatter.format(intExtra));
                }
            }
            else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // An empty text shows the no-track string. A real text that arrives while the
                // service is stopped and the title shows something other than no-track clears the
                // line instead.
                if (title == null || title.length() == 0) {
                    title = this.audio.getString(R.string.no_track);
                }
                else if (this.audio.audioService != null && this.audio.audioService.getState() == PlayerState.Stopped && this.audio.statusText != null && !this.audio.statusText.equals(this.audio.getString(R.string.no_track))) {
                    title = "";
                }
                this.audio.setTrackTitle(title);
            }
            else if (!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
                if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
                    final String stringExtra2 = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
                    if (stringExtra2 != null) {
                        this.audio.setTrackTitle(stringExtra2);
                    }
                }
            }
        }
    }
}
