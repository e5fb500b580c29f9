/*
 * Receives playback broadcasts from the audio service and mirrors them onto the Audio95416 screen:
 * track title, play and pause buttons, seek bar, elapsed time and the blinking time display. The
 * activity constructs it with itself as owner, registers it in onStart and unregisters it in
 * onStop, so updates arrive only while the screen is started. Every action is ignored unless the
 * service currently holds the same playlist as the activity, so playback of some other playlist
 * cannot change this screen.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95416$AudioServiceReceiver extends BroadcastReceiver {
  /**
   * Owning activity; its package-visible fields such as audioService, seekBar and statusText are
   * read and written directly from here.
   */
  final Audio95416 activity;

  public Audio95416$AudioServiceReceiver(Audio95416 audio) {
    this.activity = audio;
  }

  /**
   * Maps the state extra to a PlayerState by exact enum name. A missing or unknown name gives
   * null, so "Paused" maps to Paused while "paused" gives null, and the caller drops the broadcast
   * instead of throwing.
   */
  private static PlayerState parsePlayerState(String state) {
    if (state == null) {
      return null;
    }
    try {
      return PlayerState.valueOf(state);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Single gate for all actions: nothing is applied unless the service's playlist is the
    // activity's playlist.
    if (this.activity.isPlayingThisPlaylist()) {
      if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
        intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
        PlayerState playerState = parsePlayerState(state);
        // An unparseable state ends handling here, so the list adapter is not refreshed either.
        if (playerState == null) {
          return;
        }
        switch (playerState) {
          // A track is about to play: show its title, switch to the pause button, stop blinking
          // and rewind the progress display to 0:00.
          case Preparing:
            if (this.activity.audioService != null) {
              this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
            }
            this.activity.updatePlayPauseButtons(true);
            this.activity.stopTimeBlinking();
            if (this.activity.seekBar != null) {
              this.activity.seekBar.setProgress(0);
            }
            this.activity.setCurrentTime("0:00");
            break;
          // Stopped: the title is cleared unless it already reads the "no track" text, which is
          // left visible.
          case Stopped:
            this.activity.resetSeekBar();
            this.activity.updatePlayPauseButtons(false);
            this.activity.stopTimeBlinking();
            if (this.activity.statusText != null
                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
              this.activity.setTrackTitle("");
            }
            break;
          case Playing:
            // updateSeekBar re-reads duration and position from the service and schedules the
            // progress ticker while playing.
            this.activity.updateSeekBar();
            this.activity.updatePlayPauseButtons(true);
            this.activity.stopTimeBlinking();
            break;
          case Paused:
            // Paused: the play button returns and the elapsed time blinks until playback resumes
            // or stops.
            this.activity.updatePlayPauseButtons(false);
            this.activity.startTimeBlinking();
            break;
          default:
            break;
        }
        // Redraws the rows so each track's displayed state follows the new player state.
        BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
        if (this.activity.seekBar != null) {
          // The seek bar's maximum is the service duration set in updateSeekBar, so this position
          // drives both the bar and the formatted time text.
          int position = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          this.activity.setCurrentTime(TimeFormatter.format(position));
        }
      } else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlaying = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
        // An empty or missing text shows "no track". A real text is blanked while the service is
        // stopped, unless the title already reads "no track".
        if (nowPlaying != null && nowPlaying.length() != 0) {
          if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped
              && this.activity.statusText != null
              && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
            nowPlaying = "";
          }
        } else {
          nowPlaying = this.activity.getString(R.string.no_track);
        }
        this.activity.setTrackTitle(nowPlaying);
      } else if (!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)
          && "com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
        String errorMessage = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          this.activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
